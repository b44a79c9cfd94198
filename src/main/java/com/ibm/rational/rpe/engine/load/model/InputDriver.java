/*
 * Wraps a driver Feature and exposes four of its properties as strings. Each getter looks up a
 * property by name and returns its raw value.
 */
package com.ibm.rational.rpe.engine.load.model;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.utils.PropertyUtils;

public class InputDriver {
    private Feature driverFeature = null;

    /**
     * The feature is held by reference and read on every getter call, so later changes to it show
     * through.
     */
    public InputDriver(Feature driverFeature) {
        this.driverFeature = driverFeature;
    }

    public String getName() {
        Property property = PropertyUtils.findProperty(driverFeature, "name");
        return property.getValue().getRawValue();
    }

    public String getTarget() {
        // The target comes from the property named type.
        Property property = PropertyUtils.findProperty(driverFeature, "type");
        return property.getValue().getRawValue();
    }

    public String getImplementation() {
        Property property = PropertyUtils.findProperty(driverFeature, "implementation");
        return property.getValue().getRawValue();
    }

    public String getAuthor() {
        Property property = PropertyUtils.findProperty(driverFeature, "author");
        return property.getValue().getRawValue();
    }

}
