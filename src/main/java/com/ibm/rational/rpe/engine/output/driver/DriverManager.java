/*
 * Keeps output drivers in insertion order. getDrivers returns the live list itself, so changes
 * made through it show up here.
 */
package com.ibm.rational.rpe.engine.output.driver;

import java.util.ArrayList;
import java.util.List;

public class DriverManager {
	
	private List<IOutputDriver> drivers = new ArrayList<IOutputDriver>();
	
	public void addDriver(IOutputDriver driver){
		drivers.add(driver);
	}
	
	public List<IOutputDriver> getDrivers(){
		return drivers;
	}
		
	public void clear(){
		drivers.clear();
	}

}
