/*
 * Streams an XML data source with StAX and builds Entity objects for the execution tokens bound to
 * element paths, so that input split into pages can be read one page after another. hasNext serves
 * the requested token from the cache when it can. Otherwise it pulls reader events: START_ELEMENT
 * pushes context and creates or defers entities, CHARACTERS collects text, and END_ELEMENT
 * completes text and complex-value entities. Entities that were not requested are stored in the
 * cache for later calls. The state shared across calls is the context stack, the requested-context
 * stack, the consumed counters, the pass-filter and index maps, and parserState with complexValue.
 * reinitDriver reopens the source for the next page, and reset clears the recorded root.
 */
package com.ibm.rational.rpe.engine.load.driver.xml;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.XMLUtils;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.LoadException;
import com.ibm.rational.rpe.engine.load.model.ContextToken;
import com.ibm.rational.rpe.engine.load.model.ElementDescription;
import com.ibm.rational.rpe.engine.load.model.StackProperty;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Adds paging on top of XMLBasicLoadDriver: the repeated root element of later pages is kept out
 * of the context stack, and end of input is reported through endFile so the caller can reopen the
 * source with reinitDriver.
 */
class XMLPagedLoadDriver extends XMLBasicLoadDriver {

	/**
	 * Starts at 0. The value 1 lets a repeated root start tag be pushed onto the context again.
	 * Any nonzero value keeps the root end tag from popping the context, so on later pages the
	 * elements stay under the same root context.
	 */
	private int pageNumber = 0;
	/**
	 * The context query of the first element pushed while this is null, usually the document root.
	 * reset sets it back to null so the next page records it again.
	 */
	private String rootElement = null;
	/**
	 * Set to true only when hasNext runs out of reader events without a result. reinitDriver
	 * clears it.
	 */
	private boolean endFile = false;

	/**
	 * Read by the START_ELEMENT and END_ELEMENT root checks in hasNext, so it must be set before
	 * the page is read.
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * Returns true with currentEntity set when another entity for etId at this level exists, and
	 * false when the token is exhausted. Every false return resets the consumed counter of etId to
	 * 0 and pops the requested context, so a later call starts a fresh round for that token. The
	 * only exception is a failed startDriver.
	 */
	@Override
	public boolean hasNext(String etId, int level, int parentLevel, EvaluationContext evalContext) {
		// The driver starts lazily on the first call. isConfigured is set even when startDriver
		// fails, so a broken source is logged and reported to the listener once, and later calls
		// do not try to start it again.
		if (!isConfigured) {
			try {
				startDriver();
			}
			catch (LoadException e) {
				RPELog.getInstance().logMessage("3322", new String[] { dataSource.getDataSourceID() },
						e, Messages.getInstance());
				if (this.loadSession != null && this.loadSession.getListener() != null)
					this.loadSession.getListener().progress(e.getMessage());
				isConfigured = true;
				return false;
			}
			isConfigured = true;
		}

		// IN CASE THAT THE ELEMENT SET FILTER DID MATCH A NUMBER OF ELEMENTS
		// NOT DEFINED AT COMPILE TIME
		// THIS IS THE RIGHT PLACE TO GET CHECK THE EXTRA SIZE FILTER PREDICATE
		ExecutionToken etRequested = idEtMap.get(etId);

		// Ends the round once the consumed count reaches the declared count. For example, with 3
		// elements declared and 3 consumed, it returns false and the counter goes back to 0. The
		// nonzero test means a token declaring 0 elements never ends here and is bounded only by
		// the data.
		if (etConsumedNr.get(etId).intValue() == idEtMap.get(etId).getNrElements()
				&& etConsumedNr.get(etId).intValue() != 0) {
			etConsumedNr.remove(etId);
			etConsumedNr.put(etId, new Integer(0));
			removeFromRequestedContext();
			return false;
		}

		// The requested token is keyed by id, level as text and absolute QName. It is pushed
		// before the parent lookup so that getParentRequestedContext can resolve the enclosing
		// request.
		ContextToken requestedContextElement = new ContextToken(etId, String.valueOf(level),
				etRequested.getDataLink().getAbsoluteQName());
		ContextToken requestedContextParentElement = null;
		addToRequestedContext(requestedContextElement);
		requestedContextParentElement = getParentRequestedContext(etRequested, level);
		Entity result = null;
		Entity cacheResult = null;
		String requestedContextParentElementNumber = "";

		// A top-level request has no parent. The empty token with the empty index is the cache key
		// used for top-level entries, and the same key is used in the sorted lookup at the end of
		// input.
		if (requestedContextParentElement == null) {
			requestedContextParentElement = new ContextToken("", "", null);
			requestedContextParentElementNumber = "";
		}
		else
			requestedContextParentElementNumber = cache.getCurrentTokenIndex(requestedContextParentElement);

		// An entity already parsed under the current index of the parent is served without reading
		// further. This is how siblings met while looking for another token are delivered later.
		cacheResult = cache.getEntity(requestedContextParentElement, requestedContextParentElementNumber,
				requestedContextElement);
		if (cacheResult != null) {
			currentEntity = cacheResult;
			return true;
		}

		// Checks if there is something on the stack for it
		// if not check if the actual top represents the parent of the requested
		// ET
		// if yes => it is still possible to find an element that matches
		// requested et
		// else if no other elements exists in the cache or a
		// change on the stack is detected then there is no chance to retrieve
		// the requested ET in the end of the file
		if (!requestedContextParentElement.equals(new ContextToken("", "", null))) {
			// An empty context stack means the parser has closed every element, so a child of a
			// non-empty parent can no longer appear.
			if (getCurrentContext() == null) {
				etConsumedNr.remove(etId);
				etConsumedNr.put(etId, new Integer(0));
				removeFromRequestedContext();
				return false;
			}
			// The parent open on the stack must be the exact token requested (same id, level and
			// query). If a different instance is open, the requested parent has closed and its
			// children are finished.
			ContextToken ct = getParentContext(requestedContextParentElement.getId(), null, false);
			if (ct != null) {
				if (!ct.equals(requestedContextParentElement)) {
					etConsumedNr.remove(etId);
					etConsumedNr.put(etId, new Integer(0));
					removeFromRequestedContext();
					return false;
				}
			} else if (!requestedContextParentElement.equals(new ContextToken("", "", null))) {
				// No open parent with that id remains on the stack, so the requested parent was
				// already closed.
				etConsumedNr.remove(etId);
				etConsumedNr.put(etId, new Integer(0));
				removeFromRequestedContext();
				return false;
			}
		}

		// Reads events until an entity for the request is ready. Entities for any other token are
		// cached or kept in ctEntitiesMap until their end tag.
		try {
			while (reader.hasNext()) {
				int xmlEvent = reader.next();
				if (xmlEvent == XMLStreamReader.START_ELEMENT) {

					// Builds the path the element would get, without pushing it. No open context
					// gives "doc". Current "doc" with element "item" gives "doc/item". Current
					// "doc" with another "doc" stays "doc", which is how a repeated root tag on a
					// later page is recognised.
					ContextToken contextCheck = new ContextToken("", "", "");
					if (getCurrentContext() == null) {
						contextCheck = new ContextToken(reader.getLocalName(), "", "");
					} else {
						if (!getCurrentContext().getQuery().equals(reader.getLocalName()))
							contextCheck
									.setQuery(getCurrentContext().getQuery() + "/" + reader.getLocalName());
						else
							contextCheck.setQuery(getCurrentContext().getQuery());
					}

					// A start tag whose path equals the recorded root is pushed only on page 1. On
					// other pages the repeated root is dropped, so its children attach to the
					// already open root context.
					if (!contextCheck.getQuery().equals(this.rootElement) || pageNumber == 1) {
						addToContext(reader.getLocalName(), etId);
						ContextToken registeredContextElement = getCurrentContext();
						ContextToken registeredContextParentElement = null;

						// this check is only done for paged documents
						// it will check if the <?xml ?> tag it is real of
						// repeated
						// check the same element twice
						if (this.rootElement == null) {
							// The first element pushed fixes the root path that the paging checks
							// at start and end tags compare against.
							this.rootElement = registeredContextElement.getQuery();
						}

						// TODO check if these conditions are correct for complex values inside
						if (isRegisteredContext(registeredContextElement) && (!parserState.equals("parseComplexValue")))
						{
							// Handles an element bound to a token, unless a complex value is being
							// collected. A complex-value token switches the parser into collection
							// mode, with depth 0 and a fresh empty COMPLEX_VALUE that later
							// CHARACTERS and nested tags fill.
							ExecutionToken registeredToken = idEtMap.get(registeredContextElement.getId());
							ExecutionToken registeredParentToken = null;
							String registeredParentId = null;
							if (registeredToken.isComplexValue()) {
								parserState = "parseComplexValue";
								complexValueIndex = 0;
								complexValue = new Value("COMPLEX_VALUE", null);
							}
							// A recursive token is its own parent one level up. Otherwise the
							// first registered ancestor token is the parent, and it may be null
							// for top-level tokens.
							boolean recursiveFlag = false;
							// Checks if an entity is recursive.
							if (isRecursive(registeredContextElement, registeredToken)) {
								recursiveFlag = true;
								registeredParentToken = registeredToken;
								registeredParentId = registeredParentToken.getId();
							} else {
								registeredParentToken = firstRegisteredParent.get(registeredToken);
								if (registeredParentToken != null)
									registeredParentId = registeredParentToken.getId();
							}

							// The parent is searched at the level one below this element. For
							// example, an element at level "3" looks for its parent at level "2".
							registeredContextParentElement = getParentContext(registeredParentId,
									String.valueOf(Integer.valueOf(registeredContextElement.getLevel()).intValue() - 1),
									recursiveFlag);

							// The entity starts with only those XML attributes that
							// isReferenceAttribute accepts for this token, each stored as a
							// property with an empty value name.
							result = new Entity();
							// Reading attributes - if there are...
							for (int i = 0; i < reader.getAttributeCount(); i++) {
								String attributeName = reader.getAttributeName(i).getLocalPart();
								String attributeValue = reader.getAttributeValue(i);

								if (isReferenceAttribute(registeredToken, attributeName)) {
									Property prop = new Property();
									prop.setName(attributeName);
									prop.setValue(new Value("", attributeValue));
									result.addProperty(prop);
								}
							}

							// Elements can stand in for attributes of tokens bound to the parent
							// element. For each such token, a value taken by getAttributeValue is
							// added at once to the parent entity kept in the map. The "_value"
							// case instead queues a property in ctPropertiesList, which is filled
							// when this element's content is complete.
							ContextToken parentContextToken = getParentContext(registeredContextElement);

							// If no registered parent was found, the parent token falls back to
							// the registered parent id at the open parent's level and query.
							if (parentContextToken != null) {
								if (registeredContextParentElement == null)
									registeredContextParentElement = new ContextToken(registeredParentId,
											parentContextToken.getLevel(), parentContextToken.getQuery());
								for (ExecutionToken tke : queryEtListMap.get(parentContextToken.getQuery())) {
									if (tke.getAttributeElements().size() > 0
											&& containsAttribute(tke, registeredContextElement.getQuery())) {
										ElementDescription desc = null;
										if ((desc = isCorrentAttribute(tke)) != null) {
											if (!desc.getElementValue().equals("_value")) {
												Property prop = new Property();
												String attrValue = getAttributeValue(desc.getElementValue());
												// A missing attribute becomes an empty string, so
												// the property is always added.
												if (attrValue == null)
													attrValue = "";
												prop.setName(desc.getAttributeName());
												prop.setValue(new Value("", attrValue));
												Entity ent = getEntityFromMap(parentContextToken,
														new ContextToken(tke.getId(), parentContextToken.getLevel(),
																parentContextToken.getQuery()));
												ent.addProperty(prop);
												addEntityToMap(parentContextToken,
														new ContextToken(tke.getId(), parentContextToken.getLevel(),
																parentContextToken.getQuery()),
														ent);
											} else // getting the value of
													// the current element as
													// attribute
											{
												Property prop = new Property();
												prop.setName(desc.getAttributeName());
												ctPropertiesList.add(new StackProperty(new ContextToken(tke.getId(),
														parentContextToken.getLevel(), parentContextToken.getQuery()),
														prop));
											}
										}
									}
								}
							}

							// Other tokens bound to the same absolute QName get their own entity.
							// Each entity carries only the reference attributes of that token and
							// is indexed and filtered on its own.
							boolean putEntity = true;

							for (ExecutionToken et : queryEtListMap
									.get(idEtMap.get(registeredContextElement.getId()).getDataLink().getAbsoluteQName())) {
								if (!et.getId().equals(registeredContextElement.getId())) {
									// filter the attributes for each ET
									Entity relatedResult = new Entity();
									// Reading attributes - if there are...
									for (int i = 0; i < reader.getAttributeCount(); i++) {
										String attributeName = reader.getAttributeName(i).getLocalPart();
										String attributeValue = reader.getAttributeValue(i);

										if (isReferenceAttribute(et, attributeName)) {
											Property prop = new Property();
											prop.setName(attributeName);
											prop.setValue(new Value("", attributeValue));
											relatedResult.addProperty(prop);
										}
									}

									ExecutionToken etParentRelated = firstRegisteredParent.get(et);
									ContextToken relatedContext = new ContextToken(et.getId(),
											registeredContextElement.getLevel(), et.getDataLink().getAbsoluteQName());
									ContextToken relatedParentContext = null;

									// Choosing the parent: a recursive token above level 0 uses
									// itself at the level below, for example level "2" gives level
									// "1". A recursive token at level 0, or any token at level 0,
									// uses the open parent on the stack. A non-recursive token
									// deeper down falls through to the default below.
									if (et.isRecursive() && Integer.valueOf(registeredContextElement.getLevel()) > 0)
										relatedParentContext = new ContextToken(et.getId(), String.valueOf(
												Integer.valueOf(registeredContextElement.getLevel()).intValue() - 1),
												et.getDataLink().getAbsoluteQName());
									else if (et.isRecursive())
										relatedParentContext = getParentContext(etParentRelated.getId(), null, false);
									else if (Integer.valueOf(registeredContextElement.getLevel()) == 0)
										relatedParentContext = getParentContext(etParentRelated.getId(), null, false);

									// The default parent is the first registered parent at level
									// "0".
									if (relatedParentContext == null)
										relatedParentContext = new ContextToken(etParentRelated.getId(), "0",
												etParentRelated.getDataLink().getAbsoluteQName());

									// The token is marked as passing and given a new index before
									// the parent check. If the parent then fails, the mark is
									// turned back to false.
									setPassFilter(relatedContext, true);
									this.increaseContextId(relatedContext);

									putEntity = true;
									// A child whose parent failed its filter is dropped, so
									// filtering a parent also removes its whole subtree.
									if (relatedParentContext != null
											&& !passFilterTokenMap.get(relatedParentContext).booleanValue()) {
										putEntity = false;
									}

									if (relatedParentContext != null && putEntity) {
										// Tokens that collect text cannot be filtered yet, so
										// addRelatedEntity keeps them until the end tag. All
										// others are filtered now and inserted sorted or unsorted
										// under the parent index.
										if (!hasTextMap.get(relatedContext.getId())) {
											evaluator.setContext(evalContext, et.getDataLink().getHandle(), result);
											if (et.getFilter().isAltairFiler()) {
												IExpression filter = et.getFilter().getAltairFilter();
												if (evaluator.evaluate(filter, evalContext)) {
													cache.setCurrentIndex(relatedContext,
															currentTokenContextMap.get(relatedContext));
													// Tokens with sort clauses go through
													// addEntitySorted with their sort spec from
													// etSortMap. Others are appended in document order.
													if (et.getSort().getClauses().size() > 0) {
														cache.addEntitySorted(etSortMap.get(et.getId()),
																relatedParentContext,
																currentTokenContextMap.get(relatedParentContext),
																relatedContext, currentTokenContextMap.get(relatedContext),
																relatedResult);
													} else {
														cache.addEntity(relatedParentContext,
																currentTokenContextMap.get(relatedParentContext),
																relatedContext, currentTokenContextMap.get(relatedContext),
																relatedResult);
													}
												} else {
													setPassFilter(relatedContext, false);
												}
											} else {
												cache.setCurrentIndex(relatedContext,
														currentTokenContextMap.get(relatedContext));
												if (et.getSort().getClauses().size() > 0) {
													cache.addEntitySorted(etSortMap.get(et.getId()),
															relatedParentContext,
															currentTokenContextMap.get(relatedParentContext),
															relatedContext, currentTokenContextMap.get(relatedContext),
															relatedResult);
												} else {
													cache.addEntity(relatedParentContext,
															currentTokenContextMap.get(relatedParentContext),
															relatedContext, currentTokenContextMap.get(relatedContext),
															relatedResult);
												}
											}
										} else {
											addRelatedEntity(registeredContextElement, relatedContext, relatedResult);
										}
									} else {
										setPassFilter(relatedContext, false);
									}
								}
							}

							// The same parent-filter gate is now applied to the element's own
							// token.
							putEntity = true;
							if (registeredContextParentElement != null
									&& !passFilter(registeredContextParentElement)) {
								putEntity = false;
							}

							// increaseContextId gives this occurrence a new index in
							// currentTokenContextMap. That index is the key under which the cache
							// stores and returns the entity.
							if (putEntity) {
								this.increaseContextId(registeredContextElement);
								setPassFilter(registeredContextElement, true);
								String registeredContextParentNumber = null;

								if (registeredContextParentElement == null) {
									registeredContextParentElement = new ContextToken("", "", null);
									registeredContextParentNumber = "";
								} else
									registeredContextParentNumber = currentTokenContextMap
											.get(registeredContextParentElement);

								// A token that collects text is only stored in ctEntitiesMap here.
								// Its filter runs at the end tag, once the "_value" property is
								// known.
								evaluator.setContext(evalContext, registeredToken.getDataLink().getHandle(), result);
								// test if text will be collected so if text -
								// cannot evaluate
								if (hasTextMap.get(registeredContextElement.getId()).booleanValue()) {
									// add the entity for the reporting of the
									// text
									addEntityToMap(registeredContextElement, registeredContextElement, result);
								} else if (registeredToken.getFilter().isAltairFiler()) {
									IExpression filter = registeredToken.getFilter().getAltairFilter();
									if (evaluator.evaluate(filter, evalContext)) {
										cache.setCurrentIndex(registeredContextElement,
												currentTokenContextMap.get(registeredContextElement));

										if (registeredToken.getSort().getClauses().size() > 0) {
											cache.addEntitySorted(etSortMap.get(registeredContextElement.getId()),
													registeredContextParentElement, registeredContextParentNumber,
													registeredContextElement,
													currentTokenContextMap.get(registeredContextElement), result);
										} else {
											// An empty parent level counts as 0. This makes
											// top-level entities match a parentLevel of 0.
											int parentIntlevel = 0;

											if (registeredContextParentElement != null)
												if (!registeredContextParentElement.getLevel().equals(""))
													parentIntlevel = Integer
															.parseInt(registeredContextParentElement.getLevel());

											// The requested token is returned directly, without
											// caching, when its parent sits at the expected
											// parentLevel or the token is recursive. For example,
											// parentLevel 1 with a parent at level "1" returns,
											// while a parent at "2" is cached instead.
											if ((registeredContextElement.equals(requestedContextElement)
													&& (parentIntlevel == parentLevel))
													// if we have the same
													// level and the ET is not
													// recursive, return the
													// entity
													|| (registeredToken.isRecursive() && registeredContextElement
															.equals(requestedContextElement))) {
												currentEntity = result;
												return true;
											}

											cache.addEntity(registeredContextParentElement,
													registeredContextParentNumber, registeredContextElement,
													currentTokenContextMap.get(registeredContextElement), result);
										}
									} else {
										setPassFilter(registeredContextElement, false);
									}
								} else {
									cache.setCurrentIndex(registeredContextElement,
											currentTokenContextMap.get(registeredContextElement));
									if (registeredToken.getSort().getClauses().size() > 0) {
										cache.addEntitySorted(etSortMap.get(registeredContextElement.getId()),
												registeredContextParentElement, registeredContextParentNumber,
												registeredContextElement,
												currentTokenContextMap.get(registeredContextElement), result);
									} else {
										// Same as the filtered branch above: returns directly on a
										// match, otherwise appends to the cache.
										int parentIntlevel = 0;

										if (registeredContextParentElement != null)
											if (!registeredContextParentElement.getLevel().equals(""))
												parentIntlevel = Integer
														.parseInt(registeredContextParentElement.getLevel());

										if ((registeredContextElement.equals(requestedContextElement)
												&& (parentIntlevel == parentLevel))
												// if we have the same level and
												// the ET is not recursive,
												// return the entity
												|| (registeredToken.isRecursive() && registeredContextElement
														.equals(requestedContextElement))) {
											currentEntity = result;
											return true;
										}

										cache.addEntity(registeredContextParentElement, registeredContextParentNumber,
												registeredContextElement,
												currentTokenContextMap.get(registeredContextElement), result);

									}
								}
							} else {
								setPassFilter(registeredContextElement, false);
							}

							// When the registered element's QName is listed in etSeqElemMap for
							// the requested token, and the requested token's first registered
							// parent is bound to the parent path of the requested QName, the round
							// ends here with false.
							if (etSeqElemMap.get(etRequested)
									.contains(registeredToken.getDataLink().getAbsoluteQName())) {
								ExecutionToken etP = firstRegisteredParent.get(etRequested);
								if (etP != null)
									if (etP.getDataLink().getAbsoluteQName()
											.equals(getParentQuery(etRequested.getDataLink().getAbsoluteQName()))) {
										etConsumedNr.remove(etId);
										etConsumedNr.put(etId, new Integer(0));
										removeFromRequestedContext();
										return false;
									}
							}
						} else {
							// An element with no token of its own. Inside a complex value it
							// becomes a nested Value carrying its attributes, pushed on
							// complexValueStack with the depth raised by one. It can also act as
							// an attribute element for tokens at the parent's path.
							ContextToken attrParentContext = getParentContext();
							if (attrParentContext != null) {
								if (parserState.equals("parseComplexValue")) {
									Value v = new Value(reader.getLocalName(), null);
									for (int i = 0; i < reader.getAttributeCount(); i++) {
										Property prop = new Property(reader.getAttributeLocalName(i),
												new Value("", reader.getAttributeValue(i)));
										v.addAttribute(prop);
									}
									complexValueStack.push(v);
									complexValueIndex++;
								}

								for (ExecutionToken et : queryEtListMap.get(attrParentContext.getQuery())) {
									if (containsAttribute(et, registeredContextElement.getQuery())) {
										ElementDescription desc = isCorrentAttribute(et);
										if (desc != null) {
											if (!desc.getElementValue().equals("_value")) {
												Property prop = new Property();
												prop.setName(desc.getAttributeName());
												Value v = new Value("COMPLEX_VALUE", null);
												// A non-"_value" attribute element is stored as a
												// COMPLEX_VALUE wrapping one "text" child, unlike
												// the flat value used for registered elements.
												v.addValue(new Value("text", getAttributeValue(desc.getElementValue())));
												prop.setValue(v);
												Entity ent = getEntityFromMap(attrParentContext, new ContextToken(
														et.getId(), attrParentContext.getLevel(), attrParentContext.getQuery()));
												ent.addProperty(prop);
												addEntityToMap(attrParentContext, new ContextToken(et.getId(),
														attrParentContext.getLevel(), attrParentContext.getQuery()), ent);
											} else // getting the value of the
													// current element as
													// attribute
											{
												Property prop = new Property();
												prop.setName(desc.getAttributeName());
												// A "_value" attribute element switches to
												// complex-value collection, so its whole content is
												// gathered and assigned to the queued property at
												// its end tag.
												parserState = "parseComplexValue";
												complexValueIndex = 0;
												complexValue = new Value("COMPLEX_VALUE", null);
												ContextToken etContext = new ContextToken(et.getId(),
														attrParentContext.getLevel(), attrParentContext.getQuery());
												ctPropertiesList.add(new StackProperty(etContext, prop));
											}
										}
									}
								}
							}
						}
					}
				}

				// Text goes to the innermost open nested value. If none is open, it goes to the
				// top complexValue. Outside complex mode it is appended to the current context's
				// value. The two branches differ only in whether trimText trims the text.
				if (xmlEvent == XMLStreamReader.CHARACTERS) {

					if (trimText) {
						if (parserState.equals("parseComplexValue")) {
							if (!complexValueStack.isEmpty()) {
								Value stackValue = complexValueStack.pop();
								stackValue.addValue(new Value("text", reader.getText().trim()));
								complexValueStack.push(stackValue);
							} else {
								Value v = new Value("text", reader.getText().trim());
								complexValue.addValue(v);
							}
						} else {
							ContextToken currentContext = getCurrentContext();
							// prevent text inside root element
							if (!currentContext.getId().equals("")) {
								addCurrentContextValue(currentContext, reader.getText().trim(),
										hasTextMap.get(currentContext.getId()));
							}
						}
					} else {
						if (parserState.equals("parseComplexValue")) {
							if (!complexValueStack.isEmpty()) {
								Value stackValue = complexValueStack.pop();
								stackValue.addValue(new Value("text", reader.getText()));
								complexValueStack.push(stackValue);
							} else {
								Value v = new Value("text", reader.getText());
								complexValue.addValue(v);
							}
						} else {
							ContextToken currentContext = getCurrentContext();
							// prevent text inside root element
							if (!currentContext.getId().equals("")) {
								addCurrentContextValue(currentContext, reader.getText(),
										hasTextMap.get(currentContext.getId()).booleanValue());
							}
						}
					}
				}

				// Closes the element at the top of the context stack. A null stack or a root tag
				// on a page other than 0 is skipped, so the shared root context is not popped.
				if (xmlEvent == XMLStreamReader.END_ELEMENT) {

					ContextToken endContextElement = getCurrentContext();
					if (endContextElement == null) {
						continue;
					}
					if (endContextElement.getQuery().equals(this.rootElement) && pageNumber != 0)
						continue;
					ContextToken endContextParentElement = null;
					String endContextParentNumber = "";

					// Depth 0 means the element that started complex collection is closing. The
					// collected value is then set on every queued property under the parent of the
					// current context, the queue is emptied, and parserState leaves complex mode.
					// Closing a deeper element only lowers the depth.
					if (parserState.equals("parseComplexValue")) {
						if (complexValueIndex == 0) {
							parserState = "simpleComplexValue";
							// include the properties of this entity,
							// not just the value
							if (ctPropertiesList.size() > 0) {
								for (StackProperty stkP : ctPropertiesList) {
									Property p = stkP.getProperty();
									// TODO: this contains the related context, not set on the parent
									ContextToken ct = stkP.getContext();
									p.setValue(complexValue);

									ContextToken ctP = getParentContext(getCurrentContext());
									if (ctP == null)
										ctP = new ContextToken("", "", null);
									else
										endContextParentNumber = currentTokenContextMap.get(ctP);

									setProperty(ctP, ct, p);
								}
								ctPropertiesList.clear();
							}
						} else {
							complexValueIndex--;
						}
					}

					// Related tokens that share this element's QName and collect text are
					// completed here. Each gets a "_value" property from the complex value or the
					// context text, is filtered, and is cached under its parent index.
					if (!endContextElement.getId().equals("")) {
						List<ExecutionToken> relatedEtList = queryEtListMap
								.get(idEtMap.get(endContextElement.getId()).getDataLink().getAbsoluteQName());
						if (relatedEtList != null)
							for (ExecutionToken et : relatedEtList) {

								ContextToken endRelatedContext = new ContextToken(et.getId(),
										endContextElement.getLevel(), et.getDataLink().getAbsoluteQName());
								if (!endRelatedContext.getId().equals(endContextElement.getId())) {
									if (hasTextMap.get(endRelatedContext.getId())) {
										// TODO:: get function is the same with
										// the one which is just below?
										String endRegisteredParentId = null;
										boolean recursiveFlag = false;

										// Checks if an entity is recursive.
										if (isRecursive(endRelatedContext, et)) {
											recursiveFlag = true;
											endRegisteredParentId = et.getId();
										} else {
											ExecutionToken registeredParentToken = firstRegisteredParent.get(et);
											if (registeredParentToken != null)
												endRegisteredParentId = registeredParentToken.getId();
										}
										endContextParentElement = getParentContext(endRegisteredParentId, String.valueOf(
												Integer.valueOf(endContextElement.getLevel()).intValue() - 1),
												recursiveFlag);

										// The same parent choice as at the start tag, repeated so
										// the end tag files the entity under the same parent
										// index.
										ExecutionToken etParentRelated = firstRegisteredParent.get(et);
										ContextToken relatedParentContext = null;

										if (et.isRecursive()
												&& Integer.valueOf(endRelatedContext.getLevel()) > 0)
											relatedParentContext = new ContextToken(et.getId(), String.valueOf(
													Integer.valueOf(endRelatedContext.getLevel()).intValue() - 1),
													et.getDataLink().getAbsoluteQName());
										else if (et.isRecursive())
											relatedParentContext = getParentContext(etParentRelated.getId(), null,
													false);
										else if (Integer.valueOf(endRelatedContext.getLevel()) == 0)
											relatedParentContext = getParentContext(etParentRelated.getId(), null,
													false);

										if (relatedParentContext == null)
											relatedParentContext = new ContextToken(etParentRelated.getId(), "0",
													etParentRelated.getDataLink().getAbsoluteQName());
										endContextParentElement = relatedParentContext;
										if (endContextParentElement == null) {
											// Element does not have a parent in
											// document and is ignored
											endContextParentElement = new ContextToken("", "", null);
										} else {
											endContextParentNumber = currentTokenContextMap
													.get(endContextParentElement);
										}
										if (passFilterTokenMap.get(endRelatedContext)) {
											Entity stackEntity = getEntityFromMap(endContextElement, endRelatedContext);
											if (et.isComplexValue()) {
												stackEntity.addProperty(new Property("_value", complexValue));
											} else {
												stackEntity.addProperty(new Property("_value", new Value("",
														getCurrentContextValue(endContextElement))));
											}
											evaluator.setContext(evalContext, et.getDataLink().getHandle(), stackEntity);
											if (et.getFilter().isAltairFiler()) {
												IExpression filter = et.getFilter().getAltairFilter();
												if (evaluator.evaluate(filter, evalContext)) {

													cache.setCurrentIndex(endRelatedContext,
															currentTokenContextMap.get(endRelatedContext));

													if (et.getSort().getClauses().size() > 0) {
														cache.addEntitySorted(etSortMap.get(et.getId()),
																endContextParentElement, endContextParentNumber,
																endRelatedContext,
																currentTokenContextMap.get(endRelatedContext), stackEntity);
													} else {
														cache.addEntity(endContextParentElement,
																endContextParentNumber, endRelatedContext,
																currentTokenContextMap.get(endRelatedContext), stackEntity);
													}
												} else {
													setPassFilter(endRelatedContext, false);
												}
											} else {

												cache.setCurrentIndex(endRelatedContext,
														currentTokenContextMap.get(endRelatedContext));
												if (et.getSort().getClauses().size() > 0) {
													cache.addEntitySorted(etSortMap.get(et.getId()),
															endContextParentElement, endContextParentNumber,
															endRelatedContext,
															currentTokenContextMap.get(endRelatedContext), stackEntity);
												} else {
													// An unsorted related entity whose id equals the
													// requested id becomes currentEntity instead of
													// going to the cache. It is returned further down
													// only if the closed element is itself registered.
													if (endRelatedContext.getId().equals(requestedContextElement.getId())) {
														currentEntity = stackEntity;
													} else {
														cache.addEntity(endContextParentElement,
																endContextParentNumber, endRelatedContext,
																currentTokenContextMap.get(endRelatedContext), stackEntity);
													}
												}
											}
										}
									}
								}
							}
					}

					// The element is popped before its parent is looked up, so getParentContext
					// sees the enclosing elements only.
					removeFromContext();

					if (isRegisteredContext(endContextElement)) {
						ExecutionToken endRegisteredToken = idEtMap.get(endContextElement.getId());
						// The collected complex value is kept here before the field is cleared for
						// a complex token, because the "_value" property below still needs it.
						Value endElementValue = complexValue;
						// setting to null will go wrong if we have smth after
						// comple value
						if (endRegisteredToken.isComplexValue()) {
							complexValue = null;
						}
						String endRegisteredParentId = null;
						boolean recursiveFlag = false;

						// Checks if an entity is recursive.
						if (isRecursive(endContextElement, endRegisteredToken)) {
							recursiveFlag = true;
							endRegisteredParentId = endRegisteredToken.getId();
						} else {
							ExecutionToken registeredParentToken = firstRegisteredParent.get(endRegisteredToken);
							if (registeredParentToken != null)
								endRegisteredParentId = registeredParentToken.getId();
						}
						endContextParentElement = getParentContext(endRegisteredParentId,
								String.valueOf(Integer.valueOf(endContextElement.getLevel()).intValue() - 1),
								recursiveFlag);

						if (endContextParentElement == null) {
							endContextParentElement = new ContextToken("", "", null);
						} else {
							endContextParentNumber = currentTokenContextMap.get(endContextParentElement);
						}
						// The requested text token is closing. Its entity gets "_value", is
						// removed from the map and has its text reset, then is filtered. It is
						// returned directly when it is top-level or its parent is at parentLevel,
						// and cached otherwise.
						if (hasTextMap.get(requestedContextElement.getId())
								&& endContextElement.equals(requestedContextElement)) {
							if (passFilter(endContextParentElement)) {
								Entity stackEntity = getEntityFromMap(requestedContextElement,
										requestedContextElement);
								if (endRegisteredToken.isComplexValue()) {
									stackEntity.addProperty(new Property("_value", endElementValue));
								} else {
									stackEntity.addProperty(new Property("_value", new Value("",
											getCurrentContextValue(requestedContextElement))));
								}
								ctEntitiesMap.remove(requestedContextElement);
								resetCurrentContextValue(requestedContextElement);
								evaluator.setContext(evalContext, endRegisteredToken.getDataLink().getHandle(),
										stackEntity);
								if (endRegisteredToken.getFilter().isAltairFiler()) {
									IExpression filter = endRegisteredToken.getFilter().getAltairFilter();
									if (evaluator.evaluate(filter, evalContext)) {
										String currentContextNumber = currentTokenContextMap
												.get(requestedContextElement);

										cache.setCurrentIndex(requestedContextElement, currentContextNumber);

										if (endRegisteredToken.getSort().getClauses().size() > 0) {
											cache.addEntitySorted(etSortMap.get(etId), endContextParentElement,
													endContextParentNumber, requestedContextElement,
													currentContextNumber, stackEntity);
										} else {
											if (endContextParentElement.getId().length() == 0
													|| endContextParentElement.getLevel()
															.equals(String.valueOf(parentLevel))) {
												currentEntity = stackEntity;
												return true; // do not add to
																// the cache if
																// level is the
																// the same
											}
											cache.addEntity(endContextParentElement, endContextParentNumber,
													requestedContextElement, currentContextNumber, stackEntity);
										}
									} else {
										setPassFilter(requestedContextElement, false);
									}
								} else {
									String currentContextNumber = currentTokenContextMap.get(requestedContextElement);

									cache.setCurrentIndex(requestedContextElement, currentContextNumber);

									if (endRegisteredToken.getSort().getClauses().size() > 0) {
										cache.addEntitySorted(etSortMap.get(etId), endContextParentElement,
												endContextParentNumber, requestedContextElement, currentContextNumber,
												stackEntity);
									} else {
										if (endContextParentElement.getId().length() == 0
												|| endContextParentElement.getLevel()
														.equals(String.valueOf(parentLevel))) {
											currentEntity = stackEntity;
											return true; // do not add to the
															// cache if level
															// is the the same
										}
										cache.addEntity(endContextParentElement, endContextParentNumber,
												requestedContextElement, currentContextNumber, stackEntity);
									}
								}
							} else {
								setPassFilter(endContextElement, false);
							}
						} else {
							// When the requested parent closes, no more children can follow. A
							// sorted token has had all its siblings inserted by now, so the first
							// one is read back from the cache; otherwise the round ends.
							if (requestedContextParentElement.equals(endContextElement)) {
								if (etRequested.getSort().getClauses().size() > 0) {
									cacheResult = null;
									cacheResult = cache.getEntity(requestedContextParentElement,
											cache.getCurrentTokenIndex(requestedContextParentElement),
											requestedContextElement);
									if (cacheResult != null) {
										currentEntity = cacheResult;
										return true;
									}
									etConsumedNr.remove(etId);
									etConsumedNr.put(etId, new Integer(0));
									removeFromRequestedContext();
									return false;
								} else {
									etConsumedNr.remove(etId);
									etConsumedNr.put(etId, new Integer(0));
									removeFromRequestedContext();
									return false;
								}
							}

							// Any other text token is completed the same way but always cached
							// under its parent index and never returned directly.
							if (hasTextMap.get(endContextElement.getId())) {
								if (passFilter(endContextParentElement)) {
									Entity stackEntity = getEntityFromMap(endContextElement, endContextElement);
									if (endRegisteredToken.isComplexValue()) {
										stackEntity.addProperty(new Property("_value", endElementValue));
									} else {
										stackEntity.addProperty(new Property("_value",
												new Value("", getCurrentContextValue(endContextElement))));
									}
									ctEntitiesMap.remove(endContextElement);
									resetCurrentContextValue(endContextElement);
									evaluator.setContext(evalContext, endRegisteredToken.getDataLink().getHandle(),
											stackEntity);
									if (endRegisteredToken.getFilter().isAltairFiler()) {
										IExpression filter = endRegisteredToken.getFilter().getAltairFilter();
										if (evaluator.evaluate(filter, evalContext)) {
											cache.setCurrentIndex(endContextElement,
													currentTokenContextMap.get(endContextElement));
											if (endRegisteredToken.getSort().getClauses().size() > 0) {
												cache.addEntitySorted(etSortMap.get(endRegisteredToken.getId()),
														endContextParentElement,
														currentTokenContextMap.get(endContextParentElement),
														endContextElement, currentTokenContextMap.get(endContextElement),
														stackEntity);
											} else {
												cache.addEntity(endContextParentElement,
														currentTokenContextMap.get(endContextParentElement),
														endContextElement, currentTokenContextMap.get(endContextElement),
														stackEntity);

											}
										} else {
											setPassFilter(endContextElement, false);
										}
									} else {

										cache.setCurrentIndex(endContextElement,
												currentTokenContextMap.get(endContextElement));

										if (endRegisteredToken.getSort().getClauses().size() > 0) {
											cache.addEntitySorted(etSortMap.get(endRegisteredToken.getId()),
													endContextParentElement,
													currentTokenContextMap.get(endContextParentElement),
													endContextElement, currentTokenContextMap.get(endContextElement),
													stackEntity);
										} else {
											cache.addEntity(endContextParentElement,
													currentTokenContextMap.get(endContextParentElement),
													endContextElement, currentTokenContextMap.get(endContextElement),
													stackEntity);
										}
									}
								}
							}
						}

						// A currentEntity that is already set, for example one chosen in the
						// related-token pass above, is returned here.
						if (currentEntity != null) {
							return true;
						}
					} else if (parserState.equals("parseComplexValue")) {
						// Closing an unregistered element inside a complex value: its Value is
						// attached to the enclosing nested value, or to complexValue when it was
						// the outermost one.
						Value v = complexValueStack.pop();
						if (complexValueStack.size() > 0) {
							Value parentVal = complexValueStack.pop();
							parentVal.addValue(v);
							complexValueStack.push(parentVal);
						} else {
							complexValue.addValue(v);
						}
					}
					// Clears the stored entity and text of the closed element so the next element
					// on the same path starts empty.
					ctEntitiesMap.remove(endContextElement);
					resetCurrentContextValue(endContextElement);
				}
			}

		} catch (XMLStreamException e) {
			// Parser and evaluation errors are both rethrown as LoadException.
			throw new LoadException(e);
		} catch (RPEException e) {
			throw new LoadException(e);
		}

		// if there is a sort operator then we discover all related entities so
		// we compute the id for them
		// and we return the required one
		if (etRequested.getSort().getClauses().size() > 0) {
			// At end of input a sorted token may only now have all its entities. They are read
			// back from the cache under the empty top-level parent key.
			requestedContextParentElement = new ContextToken("", "", null);
			cacheResult = null;
			cacheResult = cache.getEntity(requestedContextParentElement, "", requestedContextElement);
			if (cacheResult != null) {
				currentEntity = cacheResult;
				return true;
			}
		}

		// End of input with nothing to return. endFile tells the caller that this page is
		// exhausted.
		etConsumedNr.remove(etId);
		etConsumedNr.put(etId, new Integer(0));
		removeFromRequestedContext();
		endFile = true;
		return false;
	}

	/**
	 * Reports whether the last hasNext call consumed all events of the current page.
	 */
	public boolean endFile() {
		return this.endFile;
	}

	/**
	 * Prepares the next page. It clears endFile, builds a new factory with external entities
	 * disabled, and can install the null resolver for external DTDs. It then opens a new stream
	 * and reader on the same data source URI.
	 */
	public void reinitDriver() {
		endFile = false;
		factory = null;
		factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		if (XMLUtils.ignoreExternalDTD()) {
			factory.setXMLResolver(XMLUtils.getNullXMLResolver());
		}
		try {
			// the data source URI may be a URL or a plain file path
			URL url = null;
			try {
				// A URI that is not a valid URL is treated as a file path. For example,
				// "data/page.xml" becomes a file URL, while "file:/data/page.xml" is used as it
				// is.
				url = new URL(dataSource.getURI());
			}
			catch (MalformedURLException e) {
				url = new File(dataSource.getURI()).toURI().toURL();
			}
			inputStream = null;
			inputStream = url.openStream();
			reader = null;
			reader = factory.createXMLStreamReader(inputStream);

			String uri = dataSource.getURI();
			// The URI property is added to the context only when no property of that name exists
			// at any depth, so repeated reinitialisation does not add duplicates.
			Property prop = PropertyUtils.findPropertyDeep(context, "URI");
			if (prop == null)
				context.addProperty(PropertyUtils.makeProperty("URI", "", uri));

		}
		catch (MalformedURLException e) {
			throw new LoadException(e);
		}
		catch (IOException e) {
			throw new LoadException(e);
		}
		catch (XMLStreamException e) {
			throw new LoadException(e);
		}
	}
	
	/**
	 * Clears only the root path and the context stack. The first element of the next page is then
	 * recorded as root again, and the caches and index maps are left as they are.
	 */
	@Override
	public void reset() {
		rootElement = null;
		currentContext.clear();
	}
	
}
