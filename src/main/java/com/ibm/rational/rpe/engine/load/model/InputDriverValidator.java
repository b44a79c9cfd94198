/*
 * Wraps a validator Feature and exposes four of its properties as strings. Each getter looks up a
 * property by name and returns its raw value.
 */
package com.ibm.rational.rpe.engine.load.model;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.utils.PropertyUtils;

public class InputDriverValidator {
    private Feature validatorFeature = null;

    /**
     * The feature is held by reference and read on every getter call, so later changes to it show
     * through.
     */
    public InputDriverValidator(Feature validatorFeature) {
        this.validatorFeature = validatorFeature;
    }

    public String getName() {
        Property property = PropertyUtils.findProperty(validatorFeature, "name");
        return property.getValue().getRawValue();
    }

    public String getTarget() {
        // The target comes from the property named type, the same key the validator lookup matches
        // on.
        Property property = PropertyUtils.findProperty(validatorFeature, "type");
        return property.getValue().getRawValue();
    }

    public String getImplementation() {
        Property property = PropertyUtils.findProperty(validatorFeature, "implementation");
        return property.getValue().getRawValue();
    }

    public String getAuthor() {
        Property property = PropertyUtils.findProperty(validatorFeature, "author");
        return property.getValue().getRawValue();
    }

}
