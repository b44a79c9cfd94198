// Stands in for the Telelogic licensing client (com.telelogic.licensing), which is not
// available here. There is no licence server either, so the stand-in always refuses.
package com.telelogic.licensing;

/**
 * Connection of the client to the licence server. Here there is no server to
 * keep alive, so there is no heartbeat.
 */
public class LicenseControl
{
	LicenseControl()
	{
	}

	/**
	 * @param listener the listener told when the server stops answering (unused: no server)
	 */
	public void setHeartbeatListener(Object listener)
	{
	}
}
