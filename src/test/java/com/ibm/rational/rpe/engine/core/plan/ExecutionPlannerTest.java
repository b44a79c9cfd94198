package com.ibm.rational.rpe.engine.core.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.engine.core.CoreUtils;
import com.ibm.rational.rpe.engine.data.execution.ExecutionSession;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Planning a loaded template: its data links become execution tokens that
 * carry the data the template's expressions refer to.
 */
public class ExecutionPlannerTest
{
	@Test
	public void dataLinksOfTheTemplateBecomeTokensWithTheirReferences() throws Exception
	{
		String path = new File(getClass().getResource("/templates/catalog.xml").toURI()).getPath(); //$NON-NLS-1$
		CoreUtils utils = new CoreUtils();
		// A null credential, as for the other local loads.
		Template template = utils.loadTemplate(path, null);
		ExecutionPlanner planner = new ExecutionPlanner();
		ExecutionSession session = planner.planSession(template, new RPETemplate(path));
		// Cleaned up as soon as planning is done; the assertions below read only the template and
		// the session.
		utils.cleanup();

		assertEquals(2, session.getDataSources().size());
		// Only top-level links become session tokens. The note link nests under item, so there are
		// two.
		assertEquals(2, session.getExecutionTokens().size());
		ExecutionToken item = session.getExecutionTokens().get(0);
		ExecutionToken supplier = session.getExecutionTokens().get(1);
		assertSame(template.getContent().getElements().get(1).getElements().get(0).getData(), item.getDataLink());
		assertEquals(3, item.getNrElements());
		// The first planned link is mapped to "0".
		assertEquals("0", planner.getDataLinkMap().get(item.getDataLink())); //$NON-NLS-1$

		// the filter, the sort, the assignment and the cells give the item's references
		assertEquals(new HashSet<String>(Arrays.asList("name", "price")), names(item)); //$NON-NLS-1$ //$NON-NLS-2$
		// the note link nests under the item link and reads the element text
		assertEquals(1, item.getExecutionTokens().size());
		ExecutionToken note = item.getExecutionTokens().get(0);
		assertEquals("catalog/item/note", note.getDataLink().getAbsoluteQName()); //$NON-NLS-1$
		assertEquals(new HashSet<String>(Arrays.asList("_value")), names(note)); //$NON-NLS-1$
		assertFalse(note.isComplexValue());
		// the script over the second data source
		assertEquals(new HashSet<String>(Arrays.asList("id", "city")), names(supplier)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(supplier.getAttributeElements().isEmpty());
	}

	private static Set<String> names(ExecutionToken token)
	{
		Set<String> names = new HashSet<String>();
		// Collected into a set, so repeated references to one name count once.
		for (DataExpression reference : token.getReferences())
		{
			names.add(reference.getQName());
		}
		return names;
	}
}
