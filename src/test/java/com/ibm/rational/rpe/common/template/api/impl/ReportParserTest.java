package com.ibm.rational.rpe.common.template.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.ibm.rational.rpe.common.config.RPEConfigConstants;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.utils.FeatureUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;

/**
 * Reads a configuration-like feature file as CoreUtils.loadConfiguration does.
 */
public class ReportParserTest
{
	@Test
	public void readsConfigurationAndFindsTagPath() throws Exception
	{
		ReportParser parser = new ReportParser();
		parser.initDriver(getClass().getResource("config-sample.xml").toURI(), RPEConfigConstants.schemaType.CONFIG); //$NON-NLS-1$
		Feature config = parser.parseFeatureFile();

		assertEquals("Config", config.getTag()); //$NON-NLS-1$
		List<Feature> drivers = FeatureUtils.findFeatures(config, "Config->Load->Registered Input Drivers->Input Driver"); //$NON-NLS-1$
		assertEquals(2, drivers.size());
		assertEquals("com.ibm.rational.rpe.engine.load.driver.xml.XMLGenericLoadDriver", //$NON-NLS-1$
				PropertyUtils.findProperty(drivers.get(0), "implementation").getValue().getContent()); //$NON-NLS-1$
		// a value given as element text reads as one given as attribute
		assertEquals("com.ibm.rational.rpe.engine.load.driver.rest.RESTLoadDriver", //$NON-NLS-1$
				PropertyUtils.findProperty(drivers.get(1), "implementation").getValue().getRawValue()); //$NON-NLS-1$

		Property uri = PropertyUtils.findPropertyDeep(FeatureUtils.findFeatures(config, "Config->Load->Configuration").get(0), "URI"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(uri.isRequired() && uri.isEditable());
		assertEquals("", uri.getValue().getContent()); //$NON-NLS-1$
		assertEquals(false, PropertyUtils.findPropertyDeep(config, "build").isEditable()); //$NON-NLS-1$
	}
}
