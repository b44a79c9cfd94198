/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 */
package com.telelogic.tau;

import java.util.List;

/**
 * The root entity of a loaded model file. Its one agent is the query agent
 * (guid <code>@TTDQuery@ExecuteQueryExpression</code>): args = [result list, query string];
 * the query (syntax in TtdQuery) is evaluated on the context entity and its results are added
 * to the result list.
 */
class TtdModel extends TtdEntity implements ITtdModel {

	static final String QUERY_AGENT = "@TTDQuery@ExecuteQueryExpression"; //$NON-NLS-1$

	private final TtdEntity queryAgent = new TtdEntity("Agent", null); //$NON-NLS-1$

	TtdModel() {
		super("Model", null); //$NON-NLS-1$
		queryAgent.guid = QUERY_AGENT;
	}

	public ITtdEntity findByGuid(String guid) throws APIError {
		return QUERY_AGENT.equals(guid) ? queryAgent : find(e -> guid.equals(e.guid));
	}

	@SuppressWarnings("unchecked")
	public void invokeAgent(ITtdEntity agent, ITtdEntity context, List<Object> args) throws APIError {
		if (agent != queryAgent) {
			throw new APIError("Unknown agent"); //$NON-NLS-1$
		}
		if (!(context instanceof TtdEntity) || args.size() < 2 || !(args.get(0) instanceof List)
				|| !(args.get(1) instanceof String)) {
			throw new APIError("The query agent needs an entity of the model and arguments [result list, query]"); //$NON-NLS-1$
		}
		((List<Object>) args.get(0)).addAll(TtdQuery.evaluate((TtdEntity) context, (String) args.get(1)));
	}
}
