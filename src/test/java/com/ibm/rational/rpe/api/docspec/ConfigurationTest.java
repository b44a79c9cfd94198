package com.ibm.rational.rpe.api.docspec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.rational.rpe.api.docgen.LocalDocumentGenerator;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.ClassFactory;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;
import com.ibm.rational.rpe.engine.load.ds.configurator.IDataSourceConfigurator;
import com.ibm.rational.rpe.engine.load.validator.IDataSourceValidator;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.configurator.IOutputConfigurator;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.node.INodeRenderer;
import com.ibm.rational.rpe.engine.output.render.value.IValueRenderer;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Finding and reading the configuration.
 */
public class ConfigurationTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void resetProductHome()
	{
		// The product home is static, so it is reset after each test to keep one test's home from
		// leaking into the next.
		AppUtils.setProductHome(null);
	}

	@Test
	public void shippedConfigurationIsFoundAndEveryRegisteredClassIsCreated() throws Exception
	{
		String path = new LocalDocumentGenerator().getConfigurationPath(null);
		assertNotNull(path);
		RPEConfiguration config = new DocumentSpecificationBuilder().load(path);

		RPEInputConfig input = config.getInputConfig();
		for (RPEInputDriver driver : input.getInputDrivers())
		{
			create(ILoadDriver.class, driver);
		}
		for (RPEInputDriverValidator validator : input.getInputValidators())
		{
			create(IDataSourceValidator.class, validator);
		}
		// Each of these data source types must be configured and have a URI property. A missing
		// type makes find() return null, and the next line then fails.
		for (String type : new String[] { "Generic XML", "REST", "DOORS", "DOORS Structure", "Tau" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		{
			RPEInputDSConfiguration dsConfig = find(input.getDSConfigurations(), type);
			assertNotNull(type, dsConfig.getProperty("URI")); //$NON-NLS-1$
			create(IDataSourceConfigurator.class, dsConfig.getDSConfigurator());
		}

		RPEOutputConfig output = config.getOutputConfig();
		for (String type : new String[] { "Html", "Text", "PDF", "Word" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		{
			assertNotNull(type, output.getDefaultOutputDriver(type));
			RPEOutputConfiguration outConfig = null;
			for (RPEOutputConfiguration c : output.getOutputConfigurations())
			{
				// The last configuration of the type wins. If there is none, outConfig stays null
				// and the create() call fails.
				outConfig = type.equals(c.getType()) ? c : outConfig;
			}
			create(IOutputConfigurator.class, outConfig.getConfigurator());
		}
		for (RPEOutputDriver driver : output.getOutputDrivers())
		{
			create(IOutputDriver.class, driver);
		}
		// More than 20 node renderers must be registered.
		assertTrue(output.getNodeRenderers().size() > 20);
		for (RPEOutputNodeRenderer renderer : output.getNodeRenderers())
		{
			create(INodeRenderer.class, renderer);
		}
		for (RPEOutputValueRenderer renderer : output.getValueRenderers())
		{
			create(IValueRenderer.class, renderer);
		}
	}

	@Test
	public void anotherProductHomeIsUsedAndAHomeWithoutConfigurationGivesNone() throws Exception
	{
		File home = tmp.newFolder("home"); //$NON-NLS-1$
		File config = new File(home, AppUtils.CONFIG_FILE_NAME);
		// a value given as element text reads as one given as attribute
		String text = new String(Files.readAllBytes(new File(AppUtils.getConfigFileURI()).toPath()), StandardCharsets.UTF_8);
		// Only the first implementation property given as a value attribute is rewritten to
		// element text. The test then expects the first input driver to read the same class name
		// from the rewritten file.
		Files.write(config.toPath(), text.replaceFirst("(name=\"implementation\") value=\"([^\"]*)\"/>", "$1>$2</property>") //$NON-NLS-1$ //$NON-NLS-2$
				.getBytes(StandardCharsets.UTF_8));
		LocalDocumentGenerator generator = new LocalDocumentGenerator();
		// The two are compared as URIs rather than strings.
		assertEquals(config.toURI(), new URI(generator.getConfigurationPath(home.toURI())));
		RPEInputDriver first = new DocumentSpecificationBuilder().load(config.toURI().toString()).getInputConfig().getInputDrivers().get(0);
		assertEquals("com.ibm.rational.rpe.engine.load.driver.xml.XMLBasicLoadDriver", //$NON-NLS-1$
				first.getProperty("implementation").getValue().getRawValue()); //$NON-NLS-1$

		// A home folder without a configuration file gives a null path.
		String missing = generator.getConfigurationPath(tmp.newFolder("empty").toURI()); //$NON-NLS-1$
		assertNull(missing);
		try
		{
			// Creating from a null path must throw RPEException with the no-configuration message.
			new DocumentSpecificationBuilder().create(missing);
			fail();
		}
		catch (RPEException e)
		{
			assertEquals(Messages.getInstance().getMessage("engine.core.error.noconfig"), e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * creates the registered class; a driver may refuse to start without its
	 * licence, but its class must be there
	 */
	private static <T> void create(Class<T> iface, RPEDocumentElement element) throws Exception
	{
		String impl = element.getProperty("implementation").getValue().getRawValue(); //$NON-NLS-1$
		try
		{
			assertNotNull(impl, new ClassFactory<T>().createInterfaceInst(iface, impl));
		}
		catch (OutputException e)
		{
			assertTrue(impl, iface.isAssignableFrom(Class.forName(impl)));
		}
	}

	private static RPEInputDSConfiguration find(List<RPEInputDSConfiguration> configs, String type)
	{
		for (RPEInputDSConfiguration c : configs)
		{
			if (type.equals(c.getType()))
			{
				return c;
			}
		}
		return null;
	}
}
