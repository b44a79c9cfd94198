/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.ibm.rational.rpe.engine.load.driver.special;

public class EchoDriver {
}
