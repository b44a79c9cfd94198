package com.ibm.rational.rpe.engine.core;

import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.core.executor.TemplateExecutor;
import com.ibm.rational.rpe.engine.core.executor.ext.UniqueRowProcessor;
import com.ibm.rational.rpe.engine.core.executor.ext.VariableUpdater;
import com.ibm.rational.rpe.engine.output.OutputController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: publishes a document specification the way RPEEngine.run does
 * once a template has passed the licence check (which the licence-server
 * stand-in always refuses).
 */
public final class BehindLicence
{
	private BehindLicence()
	{
	}

	/**
	 * runs every template of the specification into its outputs
	 * @param spec the document specification
	 * @param listener receives the progress messages
	 * @return the output controller, finalized
	 */
	public static OutputController publish(RPEDocumentSpecification spec, RPEListener listener) throws Exception
	{
		return publish(spec, listener, new ArrayList<TemplateExecutor>());
	}

	/**
	 * runs every template of the specification into its outputs
	 * @param spec the document specification
	 * @param listener receives the progress messages
	 * @param running receives each template's executor before it runs, so that
	 *            a listener may pause or stop it as RPEEngine does
	 * @return the output controller, finalized
	 */
	public static OutputController publish(RPEDocumentSpecification spec, RPEListener listener,
			List<TemplateExecutor> running) throws Exception
	{
		URLDataProvider provider = new URLDataProvider();
		OutputController controller = new OutputController();
		controller.initializeOutput(spec, provider);
		try
		{
			for (RPETemplate templateSpec : spec.getRuntime().getTemplates())
			{
				TemplateExecutor executor = new TemplateExecutor();
				executor.registerElementConsumer(new VariableUpdater());
				executor.registerElementConsumer(new UniqueRowProcessor());
				executor.registerListener(listener);
				executor.setOutputController(controller);
				String path = templateSpec.getProperty("path").getValue().getRawValue(); //$NON-NLS-1$
				executor.initializeSession(spec, templateSpec, new CoreUtils().loadTemplate(path, new Credential()), listener, 0,
						controller.getOutputSession().getValueRendererManager(), provider);
				running.add(executor);
				executor.execute();
			}
		}
		finally
		{
			provider.cleanup();
			controller.finalizeOutput();
		}
		return controller;
	}
}
