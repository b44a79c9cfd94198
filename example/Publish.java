import com.ibm.rational.rpe.api.docgen.LocalDocumentGenerator;
import com.ibm.rational.rpe.api.docspec.DocumentSpecificationBuilder;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEResult;

/**
 * Example: publishes a document specification (.dsx) with the shipped
 * configuration, printing every progress message and the results.
 * Usage: java -cp ... example/Publish.java example/staff.dsx
 */
public class Publish
{
	/**
	 * Expects the path of a .dsx file as the first argument. With no arguments, args[0] throws
	 * ArrayIndexOutOfBoundsException before anything is loaded.
	 */
	public static void main(String[] args) throws Exception
	{
		LocalDocumentGenerator generator = new LocalDocumentGenerator();
		String config = generator.getConfigurationPath(null);
		RPEDocumentSpecification spec = new DocumentSpecificationBuilder().load(config, args[0]);
		// The listener is registered before publishSync so that messages from the whole run are
		// printed.
		generator.addStatusListener(message -> System.out.println("progress: " + message)); //$NON-NLS-1$
		generator.publishSync(spec);
		for (RPEResult result : generator.getResult())
		{
			System.out.println("result: " + result.getProperty("type").getValue().getRawValue() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ result.getProperty("path").getValue().getRawValue()); //$NON-NLS-1$
		}
		System.out.println("results: " + generator.getResult().size()); //$NON-NLS-1$
	}
}
