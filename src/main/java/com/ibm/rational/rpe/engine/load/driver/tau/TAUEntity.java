/*
 * Mutable holder that pairs an engine Entity with a TAU ITtdEntity; the constructor sets both,
 * each has a getter and setter, and neither is checked for null.
 */
package com.ibm.rational.rpe.engine.load.driver.tau;

import com.ibm.rational.rpe.engine.data.model.Entity;
import com.telelogic.tau.ITtdEntity;

public class TAUEntity {

	private ITtdEntity tauEntity = null;
	private Entity entity = null;

	public TAUEntity(Entity entity, ITtdEntity tauEntity) {
		this.entity = entity;
		this.tauEntity = tauEntity;
	}

	public ITtdEntity getTauEntity() {
		return tauEntity;
	}

	public void setTauEntity(ITtdEntity tauEntity) {
		this.tauEntity = tauEntity;
	}

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

}
