
/**
 * RPEServiceStub.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis2 version: 1.5.6  Built on : Aug 30, 2011 (10:00:16 CEST)
 */
        package com.ibm.rational.rpe.api.docgen.servicestub;

        

        /*
        *  RPEServiceStub java implementation
        */

        
        public class RPEServiceStub extends org.apache.axis2.client.Stub
        {
        /**
         * Indexed in the order populateAxisService fills it: 0 getStatus, 1 getOutput, 2
         * stopReport, 3 runReportFile. Each operation method reads its own fixed index, so
         * reordering the setup without updating those methods sends a request under another
         * operation's name.
         */
        protected org.apache.axis2.description.AxisOperation[] _operations;

        //hashmaps to keep the fault mapping
        private java.util.HashMap faultExceptionNameMap = new java.util.HashMap();
        /**
         * Like faultExceptionNameMap, this map and faultMessageMap are keyed by the QName of the
         * fault detail element. The fault handlers read the exception class name from this map and
         * the message class name from faultMessageMap.
         */
        private java.util.HashMap faultExceptionClassNameMap = new java.util.HashMap();
        private java.util.HashMap faultMessageMap = new java.util.HashMap();

        /**
         * Shared by every stub in the JVM. It is read and written only inside the synchronized
         * getUniqueSuffix.
         */
        private static int counter = 0;

        /**
         * Returns the current time in milliseconds, an underscore and a counter in the range
         * 1..100000. The counter is reset to 0 only once it has passed 99999, and it is
         * incremented before use. Example: at 1000 ms with the counter at 99999 the result is
         * "1000_100000", and the next call in the same millisecond gives "1000_1". The method is
         * synchronized so two threads never get the same counter value.
         */
        private static synchronized java.lang.String getUniqueSuffix(){
            // reset the counter if it is greater than 99999
            if (counter > 99999){
                counter = 0;
            }
            counter = counter + 1; 
            return java.lang.Long.toString(java.lang.System.currentTimeMillis()) + "_" + counter;
        }

    
    /**
     * Builds the client-side service description with one out-in operation per remote call. It
     * must run before the ServiceClient is created in the constructor, because the client is built
     * around _service.
     */
    private void populateAxisService() throws org.apache.axis2.AxisFault {

     //creating the Service with a unique name
     _service = new org.apache.axis2.description.AxisService("RPEService" + getUniqueSuffix());
     addAnonymousOperations();

        //creating the operations
        org.apache.axis2.description.AxisOperation __operation;

        // Sized for exactly the four operations below. Adding an operation needs a larger array
        // and a new index that its calling method uses.
        _operations = new org.apache.axis2.description.AxisOperation[4];
        
                   __operation = new org.apache.axis2.description.OutInAxisOperation();
                

            // createClient looks operations up by this qualified name. The namespace and local
            // part must match what the operation methods pass in through _operations.
            __operation.setName(new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService", "getStatus"));
	    _service.addOperation(__operation);
	    

	    
	    
            // Index 0 is what getStatus reads.
            _operations[0]=__operation;
            
        
                   __operation = new org.apache.axis2.description.OutInAxisOperation();
                

            __operation.setName(new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService", "getOutput"));
	    _service.addOperation(__operation);
	    

	    
	    
            // Index 1 is what getOutput reads.
            _operations[1]=__operation;
            
        
                   __operation = new org.apache.axis2.description.OutInAxisOperation();
                

            __operation.setName(new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService", "stopReport"));
	    _service.addOperation(__operation);
	    

	    
	    
            // Index 2 is what stopReport reads.
            _operations[2]=__operation;
            
        
                   __operation = new org.apache.axis2.description.OutInAxisOperation();
                

            __operation.setName(new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService", "runReportFile"));
	    _service.addOperation(__operation);
	    

	    
	    
            // Index 3 is what runReportFile reads.
            _operations[3]=__operation;
            
        
        }

    //populates the faults
    private void populateFaults(){
         


    }

    /**
      *Constructor that takes in a configContext
      */

    public RPEServiceStub(org.apache.axis2.context.ConfigurationContext configurationContext,
       java.lang.String targetEndpoint)
       throws org.apache.axis2.AxisFault {
         // Delegates with useSeparateListener set to false, so no separate listener is set up for
         // responses.
         this(configurationContext,targetEndpoint,false);
   }


   /**
     * Constructor that takes in a configContext  and useseperate listner
     */
   public RPEServiceStub(org.apache.axis2.context.ConfigurationContext configurationContext,
        java.lang.String targetEndpoint, boolean useSeparateListener)
        throws org.apache.axis2.AxisFault {
         //To populate AxisService
         populateAxisService();
         // Both populate steps run before the ServiceClient exists, because the client is created
         // from the finished _service.
         populateFaults();

        // At this point _service must already hold all four operations. Later createClient calls
        // find them by name in this service.
        _serviceClient = new org.apache.axis2.client.ServiceClient(configurationContext,_service);
        
	
        // Every call made through this stub goes to targetEndpoint unless the client options are
        // changed later.
        _serviceClient.getOptions().setTo(new org.apache.axis2.addressing.EndpointReference(
                targetEndpoint));
        // With true, responses are expected on a separate listener instead of on the request's own
        // exchange.
        _serviceClient.getOptions().setUseSeparateListener(useSeparateListener);
        
    
    }

    /**
     * Constructor taking the target endpoint
     */
    public RPEServiceStub(java.lang.String targetEndpoint) throws org.apache.axis2.AxisFault {
        // A null configuration context leaves ServiceClient to set up its own default one.
        this(null,targetEndpoint);
    }



        
                    /**
                     * Auto generated method signature
                     * 
                     * @see com.ibm.rational.rpe.api.docgen.servicestub.RPEService#getStatus
                     * @param getStatus
                    
                     */

                    

                            public  com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetStatusResponse getStatus(

                            com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetStatus getStatus)
                        

                    throws java.rmi.RemoteException
                    
                    {
              // Declared outside the try block so the finally block can reach it and release the
              // transport.
              org.apache.axis2.context.MessageContext _messageContext = null;
              try{
               // Uses the operation registered at index 0. This index must stay in step with the
               // order in populateAxisService.
               org.apache.axis2.client.OperationClient _operationClient = _serviceClient.createClient(_operations[0].getName());
              // The SOAP action sent with this request. It is fixed per operation.
              _operationClient.getOptions().setAction("urn:getStatus");
              // Makes a SOAP fault in the response throw AxisFault, so it reaches the catch block
              // below instead of being parsed as a GetStatusResponse.
              _operationClient.getOptions().setExceptionToBeThrownOnSOAPFault(true);

              
              
                  // Sets "&" as the query parameter separator for the operation client, in case
                  // the request goes out over an HTTP binding.
                  addPropertyToOperationClient(_operationClient,org.apache.axis2.description.WSDL2Constants.ATTR_WHTTP_QUERY_PARAMETER_SEPARATOR,"&");
              

              // create a message context
              _messageContext = new org.apache.axis2.context.MessageContext();

              

              // create SOAP envelope with that payload
              org.apache.axiom.soap.SOAPEnvelope env = null;
                    
                                                    
                                                    // The envelope's SOAP version follows the operation
                                                    // client's options. Building it from getStatus can
                                                    // throw AxisFault if the bean cannot be turned into
                                                    // an element.
                                                    env = toEnvelope(getFactory(_operationClient.getOptions().getSoapVersionURI()),
                                                    getStatus,
                                                    optimizeContent(new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService",
                                                    "getStatus")));
                                                
        //adding SOAP soap_headers
         _serviceClient.addHeadersToEnvelope(env);
        // set the message context with that soap envelope
        _messageContext.setEnvelope(env);

        // add the message contxt to the operation client
        _operationClient.addMessageContext(_messageContext);

        //execute the operation client
        _operationClient.execute(true);

         
               // The reply is the message context under the "In" label. execute(true) has already
               // blocked until it arrived.
               org.apache.axis2.context.MessageContext _returnMessageContext = _operationClient.getMessageContext(
                                           org.apache.axis2.wsdl.WSDLConstants.MESSAGE_LABEL_IN_VALUE);
                org.apache.axiom.soap.SOAPEnvelope _returnEnv = _returnMessageContext.getEnvelope();
                
                
                                // The payload is the first child of the SOAP body. It is parsed as
                                // a GetStatusResponse, which expects a getStatusResponse element
                                // in the service namespace.
                                java.lang.Object object = fromOM(
                                             _returnEnv.getBody().getFirstElement() ,
                                             com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetStatusResponse.class,
                                              getEnvelopeNamespaces(_returnEnv));

                               
                                        // fromOM handles GetStatusResponse.class, so object is of
                                        // that type and is not the null returned for unknown
                                        // classes.
                                        return (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetStatusResponse)object;
                                   
         }catch(org.apache.axis2.AxisFault f){

            // A typed exception is built only when the fault has a detail element whose QName is
            // registered in faultExceptionNameMap. Every other fault is rethrown unchanged.
            org.apache.axiom.om.OMElement faultElt = f.getDetail();
            if (faultElt!=null){
                if (faultExceptionNameMap.containsKey(faultElt.getQName())){
                    //make the fault by reflection
                    try{
                        // The exception class is loaded by name at fault time. If it is missing,
                        // ClassNotFoundException occurs and the original fault is rethrown.
                        java.lang.String exceptionClassName = (java.lang.String)faultExceptionClassNameMap.get(faultElt.getQName());
                        java.lang.Class exceptionClass = java.lang.Class.forName(exceptionClassName);
                        // The exception class needs an accessible no-argument constructor. It must
                        // also be an Exception, or the cast fails with ClassCastException and the
                        // original fault is used.
                        java.lang.Exception ex=
                                (java.lang.Exception) exceptionClass.newInstance();
                        //message class
                        java.lang.String messageClassName = (java.lang.String)faultMessageMap.get(faultElt.getQName());
                        java.lang.Class messageClass = java.lang.Class.forName(messageClassName);
                        // The detail element is parsed into the fault message bean through the
                        // same fromOM dispatch used for responses.
                        java.lang.Object messageObject = fromOM(faultElt,messageClass,null);
                        // The exception class must declare a public setFaultMessage method whose
                        // single parameter is exactly the message class.
                        java.lang.reflect.Method m = exceptionClass.getMethod("setFaultMessage",
                                   new java.lang.Class[]{messageClass});
                        m.invoke(ex,new java.lang.Object[]{messageObject});
                        

                        // Callers receive a RemoteException whose cause is the typed exception
                        // carrying the fault message.
                        throw new java.rmi.RemoteException(ex.getMessage(), ex);
                    }catch(java.lang.ClassCastException e){
                       // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    } catch (java.lang.ClassNotFoundException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }catch (java.lang.NoSuchMethodException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }  catch (java.lang.IllegalAccessException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }   catch (java.lang.InstantiationException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }
                }else{
                    throw f;
                }
            }else{
                throw f;
            }
            } finally {
                // Runs after both success and failure so the transport sender can clean up what it
                // holds for this exchange. It is skipped when no outgoing transport was set.
                if (_messageContext.getTransportOut() != null) {
                      _messageContext.getTransportOut().getSender().cleanup(_messageContext);
                }
            }
        }
            
                    /**
                     * Auto generated method signature
                     * 
                     * @see com.ibm.rational.rpe.api.docgen.servicestub.RPEService#getOutput
                     * @param getOutput
                    
                     */

                    

                            public  com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetOutputResponse getOutput(

                            com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetOutput getOutput)
                        

                    throws java.rmi.RemoteException
                    
                    {
              // Declared before the try block so the finally block can clean up its transport.
              org.apache.axis2.context.MessageContext _messageContext = null;
              try{
               // Uses index 1, which populateAxisService fills with the getOutput operation.
               org.apache.axis2.client.OperationClient _operationClient = _serviceClient.createClient(_operations[1].getName());
              // The SOAP action for getOutput requests.
              _operationClient.getOptions().setAction("urn:getOutput");
              // Turns a SOAP fault reply into an AxisFault so it is mapped below rather than
              // parsed as GetOutputResponse.
              _operationClient.getOptions().setExceptionToBeThrownOnSOAPFault(true);

              
              
                  // Sets "&" as the query parameter separator, as in the other operations.
                  addPropertyToOperationClient(_operationClient,org.apache.axis2.description.WSDL2Constants.ATTR_WHTTP_QUERY_PARAMETER_SEPARATOR,"&");
              

              // create a message context
              _messageContext = new org.apache.axis2.context.MessageContext();

              

              // create SOAP envelope with that payload
              org.apache.axiom.soap.SOAPEnvelope env = null;
                    
                                                    
                                                    // The request body holds the GetOutput element. Its
                                                    // int is written when the envelope is serialized,
                                                    // and a value of Integer.MIN_VALUE fails there.
                                                    env = toEnvelope(getFactory(_operationClient.getOptions().getSoapVersionURI()),
                                                    getOutput,
                                                    optimizeContent(new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService",
                                                    "getOutput")));
                                                
        //adding SOAP soap_headers
         _serviceClient.addHeadersToEnvelope(env);
        // set the message context with that soap envelope
        _messageContext.setEnvelope(env);

        // add the message contxt to the operation client
        _operationClient.addMessageContext(_messageContext);

        //execute the operation client
        _operationClient.execute(true);

         
               // Fetches the reply received by the blocking execute(true).
               org.apache.axis2.context.MessageContext _returnMessageContext = _operationClient.getMessageContext(
                                           org.apache.axis2.wsdl.WSDLConstants.MESSAGE_LABEL_IN_VALUE);
                org.apache.axiom.soap.SOAPEnvelope _returnEnv = _returnMessageContext.getEnvelope();
                
                
                                // Parses the first body child as GetOutputResponse, which accepts
                                // only a getOutputResponse element in the service namespace.
                                java.lang.Object object = fromOM(
                                             _returnEnv.getBody().getFirstElement() ,
                                             com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetOutputResponse.class,
                                              getEnvelopeNamespaces(_returnEnv));

                               
                                        // The cast holds because fromOM parses
                                        // GetOutputResponse.class with its own factory.
                                        return (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetOutputResponse)object;
                                   
         }catch(org.apache.axis2.AxisFault f){

            // Only a detail element whose QName is registered leads to a typed exception. Faults
            // without detail, or with an unknown detail, are rethrown as received.
            org.apache.axiom.om.OMElement faultElt = f.getDetail();
            if (faultElt!=null){
                if (faultExceptionNameMap.containsKey(faultElt.getQName())){
                    //make the fault by reflection
                    try{
                        // The exception and message classes are looked up by the detail QName and
                        // loaded by name.
                        java.lang.String exceptionClassName = (java.lang.String)faultExceptionClassNameMap.get(faultElt.getQName());
                        java.lang.Class exceptionClass = java.lang.Class.forName(exceptionClassName);
                        java.lang.Exception ex=
                                (java.lang.Exception) exceptionClass.newInstance();
                        //message class
                        java.lang.String messageClassName = (java.lang.String)faultMessageMap.get(faultElt.getQName());
                        java.lang.Class messageClass = java.lang.Class.forName(messageClassName);
                        // The fault detail is parsed into the message class through fromOM.
                        java.lang.Object messageObject = fromOM(faultElt,messageClass,null);
                        // The exception class must have setFaultMessage taking exactly the message
                        // class, or the original fault is rethrown.
                        java.lang.reflect.Method m = exceptionClass.getMethod("setFaultMessage",
                                   new java.lang.Class[]{messageClass});
                        m.invoke(ex,new java.lang.Object[]{messageObject});
                        

                        // The typed exception becomes the cause of the RemoteException thrown to
                        // the caller.
                        throw new java.rmi.RemoteException(ex.getMessage(), ex);
                    }catch(java.lang.ClassCastException e){
                       // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    } catch (java.lang.ClassNotFoundException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }catch (java.lang.NoSuchMethodException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }  catch (java.lang.IllegalAccessException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }   catch (java.lang.InstantiationException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }
                }else{
                    throw f;
                }
            }else{
                throw f;
            }
            } finally {
                // Lets the transport sender clean up after both a reply and a fault, but only if
                // an outgoing transport was set on the context.
                if (_messageContext.getTransportOut() != null) {
                      _messageContext.getTransportOut().getSender().cleanup(_messageContext);
                }
            }
        }
            
                    /**
                     * Auto generated method signature
                     * 
                     * @see com.ibm.rational.rpe.api.docgen.servicestub.RPEService#stopReport
                     * @param stopReport
                    
                     */

                    

                            public  com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StopReportResponse stopReport(

                            com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StopReport stopReport)
                        

                    throws java.rmi.RemoteException
                    
                    {
              // Kept outside the try block for the cleanup in finally.
              org.apache.axis2.context.MessageContext _messageContext = null;
              try{
               // Index 2 holds stopReport, as set in populateAxisService.
               org.apache.axis2.client.OperationClient _operationClient = _serviceClient.createClient(_operations[2].getName());
              // The SOAP action for stopReport requests.
              _operationClient.getOptions().setAction("urn:stopReport");
              // Turns a SOAP fault into AxisFault so the catch block below can map it.
              _operationClient.getOptions().setExceptionToBeThrownOnSOAPFault(true);

              
              
                  // Sets "&" as the query parameter separator for an HTTP binding.
                  addPropertyToOperationClient(_operationClient,org.apache.axis2.description.WSDL2Constants.ATTR_WHTTP_QUERY_PARAMETER_SEPARATOR,"&");
              

              // create a message context
              _messageContext = new org.apache.axis2.context.MessageContext();

              

              // create SOAP envelope with that payload
              org.apache.axiom.soap.SOAPEnvelope env = null;
                    
                                                    
                                                    // Wraps the StopReport bean in a new default
                                                    // envelope whose SOAP version comes from the client
                                                    // options.
                                                    env = toEnvelope(getFactory(_operationClient.getOptions().getSoapVersionURI()),
                                                    stopReport,
                                                    optimizeContent(new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService",
                                                    "stopReport")));
                                                
        //adding SOAP soap_headers
         _serviceClient.addHeadersToEnvelope(env);
        // set the message context with that soap envelope
        _messageContext.setEnvelope(env);

        // add the message contxt to the operation client
        _operationClient.addMessageContext(_messageContext);

        //execute the operation client
        _operationClient.execute(true);

         
               // The reply message context after the blocking execute(true).
               org.apache.axis2.context.MessageContext _returnMessageContext = _operationClient.getMessageContext(
                                           org.apache.axis2.wsdl.WSDLConstants.MESSAGE_LABEL_IN_VALUE);
                org.apache.axiom.soap.SOAPEnvelope _returnEnv = _returnMessageContext.getEnvelope();
                
                
                                // The first body child must be a stopReportResponse element in the
                                // service namespace.
                                java.lang.Object object = fromOM(
                                             _returnEnv.getBody().getFirstElement() ,
                                             com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StopReportResponse.class,
                                              getEnvelopeNamespaces(_returnEnv));

                               
                                        // fromOM parses StopReportResponse.class, so the cast
                                        // matches.
                                        return (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StopReportResponse)object;
                                   
         }catch(org.apache.axis2.AxisFault f){

            // A fault detail whose QName is not in faultExceptionNameMap, or a missing detail,
            // leaves the AxisFault unchanged.
            org.apache.axiom.om.OMElement faultElt = f.getDetail();
            if (faultElt!=null){
                if (faultExceptionNameMap.containsKey(faultElt.getQName())){
                    //make the fault by reflection
                    try{
                        // The class names come from the two maps under the detail QName. A class
                        // that cannot be loaded falls back to the original fault.
                        java.lang.String exceptionClassName = (java.lang.String)faultExceptionClassNameMap.get(faultElt.getQName());
                        java.lang.Class exceptionClass = java.lang.Class.forName(exceptionClassName);
                        java.lang.Exception ex=
                                (java.lang.Exception) exceptionClass.newInstance();
                        //message class
                        java.lang.String messageClassName = (java.lang.String)faultMessageMap.get(faultElt.getQName());
                        java.lang.Class messageClass = java.lang.Class.forName(messageClassName);
                        // The detail element is converted into the fault message object through
                        // fromOM.
                        java.lang.Object messageObject = fromOM(faultElt,messageClass,null);
                        // setFaultMessage must accept exactly the message class.
                        java.lang.reflect.Method m = exceptionClass.getMethod("setFaultMessage",
                                   new java.lang.Class[]{messageClass});
                        m.invoke(ex,new java.lang.Object[]{messageObject});
                        

                        // The caller sees a RemoteException carrying the typed exception as its
                        // cause.
                        throw new java.rmi.RemoteException(ex.getMessage(), ex);
                    }catch(java.lang.ClassCastException e){
                       // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    } catch (java.lang.ClassNotFoundException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }catch (java.lang.NoSuchMethodException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }  catch (java.lang.IllegalAccessException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }   catch (java.lang.InstantiationException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }
                }else{
                    throw f;
                }
            }else{
                throw f;
            }
            } finally {
                // Cleans up the transport for this exchange whether stopReport returned or threw,
                // provided an outgoing transport was set.
                if (_messageContext.getTransportOut() != null) {
                      _messageContext.getTransportOut().getSender().cleanup(_messageContext);
                }
            }
        }
            
                    /**
                     * Auto generated method signature
                     * 
                     * @see com.ibm.rational.rpe.api.docgen.servicestub.RPEService#runReportFile
                     * @param runReportFile
                    
                     */

                    

                            public  com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.RunReportFileResponse runReportFile(

                            com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.RunReportFile runReportFile)
                        

                    throws java.rmi.RemoteException
                    
                    {
              // Declared before the try block so finally can clean up its transport.
              org.apache.axis2.context.MessageContext _messageContext = null;
              try{
               // Index 3 holds runReportFile, the last operation added in populateAxisService.
               org.apache.axis2.client.OperationClient _operationClient = _serviceClient.createClient(_operations[3].getName());
              // The SOAP action for runReportFile requests.
              _operationClient.getOptions().setAction("urn:runReportFile");
              // A SOAP fault reply becomes an AxisFault for the catch block below.
              _operationClient.getOptions().setExceptionToBeThrownOnSOAPFault(true);

              
              
                  // Sets "&" as the query parameter separator for an HTTP binding.
                  addPropertyToOperationClient(_operationClient,org.apache.axis2.description.WSDL2Constants.ATTR_WHTTP_QUERY_PARAMETER_SEPARATOR,"&");
              

              // create a message context
              _messageContext = new org.apache.axis2.context.MessageContext();

              

              // create SOAP envelope with that payload
              org.apache.axiom.soap.SOAPEnvelope env = null;
                    
                                                    
                                                    // The request carries the attachment with its
                                                    // fileName and binaryData. Both must be set, or
                                                    // writing the element fails with ADBException.
                                                    env = toEnvelope(getFactory(_operationClient.getOptions().getSoapVersionURI()),
                                                    runReportFile,
                                                    optimizeContent(new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService",
                                                    "runReportFile")));
                                                
        //adding SOAP soap_headers
         _serviceClient.addHeadersToEnvelope(env);
        // set the message context with that soap envelope
        _messageContext.setEnvelope(env);

        // add the message contxt to the operation client
        _operationClient.addMessageContext(_messageContext);

        //execute the operation client
        _operationClient.execute(true);

         
               // The reply received by the blocking execute(true).
               org.apache.axis2.context.MessageContext _returnMessageContext = _operationClient.getMessageContext(
                                           org.apache.axis2.wsdl.WSDLConstants.MESSAGE_LABEL_IN_VALUE);
                org.apache.axiom.soap.SOAPEnvelope _returnEnv = _returnMessageContext.getEnvelope();
                
                
                                // The first body child must be a runReportFileResponse element,
                                // and its text becomes the response string.
                                java.lang.Object object = fromOM(
                                             _returnEnv.getBody().getFirstElement() ,
                                             com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.RunReportFileResponse.class,
                                              getEnvelopeNamespaces(_returnEnv));

                               
                                        // fromOM parses RunReportFileResponse.class, so the cast
                                        // matches.
                                        return (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.RunReportFileResponse)object;
                                   
         }catch(org.apache.axis2.AxisFault f){

            // Only a registered detail QName leads to a typed exception. All other faults are
            // rethrown as received.
            org.apache.axiom.om.OMElement faultElt = f.getDetail();
            if (faultElt!=null){
                if (faultExceptionNameMap.containsKey(faultElt.getQName())){
                    //make the fault by reflection
                    try{
                        // The exception class name comes from faultExceptionClassNameMap and is
                        // loaded by name.
                        java.lang.String exceptionClassName = (java.lang.String)faultExceptionClassNameMap.get(faultElt.getQName());
                        java.lang.Class exceptionClass = java.lang.Class.forName(exceptionClassName);
                        java.lang.Exception ex=
                                (java.lang.Exception) exceptionClass.newInstance();
                        //message class
                        java.lang.String messageClassName = (java.lang.String)faultMessageMap.get(faultElt.getQName());
                        java.lang.Class messageClass = java.lang.Class.forName(messageClassName);
                        // Parses the detail element into the fault message bean.
                        java.lang.Object messageObject = fromOM(faultElt,messageClass,null);
                        // The exception must expose setFaultMessage with exactly the message class
                        // as its parameter.
                        java.lang.reflect.Method m = exceptionClass.getMethod("setFaultMessage",
                                   new java.lang.Class[]{messageClass});
                        m.invoke(ex,new java.lang.Object[]{messageObject});
                        

                        // The typed exception is wrapped as the cause of a RemoteException.
                        throw new java.rmi.RemoteException(ex.getMessage(), ex);
                    }catch(java.lang.ClassCastException e){
                       // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    } catch (java.lang.ClassNotFoundException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }catch (java.lang.NoSuchMethodException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }  catch (java.lang.IllegalAccessException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }   catch (java.lang.InstantiationException e) {
                        // we cannot intantiate the class - throw the original Axis fault
                        throw f;
                    }
                }else{
                    throw f;
                }
            }else{
                throw f;
            }
            } finally {
                // Lets the transport sender clean up after both outcomes, when an outgoing
                // transport was set.
                if (_messageContext.getTransportOut() != null) {
                      _messageContext.getTransportOut().getSender().cleanup(_messageContext);
                }
            }
        }
            


       /**
        *  A utility method that copies the namepaces from the SOAPEnvelope
        */
       private java.util.Map getEnvelopeNamespaces(org.apache.axiom.soap.SOAPEnvelope env){
        // Maps each prefix declared on the envelope element to its namespace URI. A later
        // declaration with the same prefix replaces an earlier one in the map.
        java.util.Map returnMap = new java.util.HashMap();
        java.util.Iterator namespaceIterator = env.getAllDeclaredNamespaces();
        while (namespaceIterator.hasNext()) {
            org.apache.axiom.om.OMNamespace ns = (org.apache.axiom.om.OMNamespace) namespaceIterator.next();
            // The map is keyed by prefix, so an entry for the default namespace has the prefix as
            // its key.
            returnMap.put(ns.getPrefix(),ns.getNamespaceURI());
        }
       return returnMap;
    }

    
    
    /**
     * While this is null, optimizeContent returns false for every operation.
     */
    private javax.xml.namespace.QName[] opNameArray = null;
    /**
     * Returns true only when opName equals one of the QNames in opNameArray. QName.equals compares
     * the namespace and local part and ignores the prefix.
     */
    private boolean optimizeContent(javax.xml.namespace.QName opName) {
        

        if (opNameArray == null) {
            return false;
        }
        for (int i = 0; i < opNameArray.length; i++) {
            if (opName.equals(opNameArray[i])) {
                return true;   
            }
        }
        return false;
    }
     //http://localhost:8080/rpe/services/RPEService
        public static class GetOutput
        implements org.apache.axis2.databinding.ADBBean{
        
                /**
                 * The element name used both when writing this bean and when recognising it in
                 * parse. "ns1" is only a preferred prefix, and a prefix already bound for the
                 * namespace is reused.
                 */
                public static final javax.xml.namespace.QName MY_QNAME = new javax.xml.namespace.QName(
                "urn:com.ibm.rational.rpe.RPEService",
                "getOutput",
                "ns1");

            

        /**
         * Returns "ns1" for the service namespace and a fresh prefix from BeanUtil for any other
         * namespace.
         */
        private static java.lang.String generatePrefix(java.lang.String namespace) {
            if(namespace.equals("urn:com.ibm.rational.rpe.RPEService")){
                return "ns1";
            }
            return org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
        }

        

                        /**
                        * field for GetOutput
                        */

                        
                                    protected int localGetOutput ;
                                

                           /**
                           * Auto generated getter method
                           * @return int
                           */
                           public  int getGetOutput(){
                               return localGetOutput;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param GetOutput
                               */
                               public void setGetOutput(int param){
                            
                                            this.localGetOutput=param;
                                    

                               }
                            

        /**
        *
        * @param parentQName
        * @param factory
        * @return org.apache.axiom.om.OMElement
        */
       public org.apache.axiom.om.OMElement getOMElement (
               final javax.xml.namespace.QName parentQName,
               final org.apache.axiom.om.OMFactory factory) throws org.apache.axis2.databinding.ADBException{


        
                // The returned element is backed by a data source built from this bean.
                // parentQName is ignored, and MY_QNAME is always the element name.
                org.apache.axiom.om.OMDataSource dataSource =
                       new RPEServiceStubGetOutputClosure(this, this, MY_QNAME, factory);
               return new org.apache.axiom.om.impl.llom.OMSourcedElementImpl(
               MY_QNAME,factory,dataSource);
            
       }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           // Writes without an xsi:type attribute.
                           serialize(parentQName,factory,xmlWriter,false);
         }

         /**
          * Writes the value as a single element, for example <ns1:getOutput>5</ns1:getOutput>,
          * with the prefix possibly different. serializeType adds an xsi:type of getOutput in the
          * service namespace.
          */
         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                
                //We can safely assume an element has only one type associated with it
                
                            java.lang.String namespace = "urn:com.ibm.rational.rpe.RPEService";
                            java.lang.String localName = "getOutput";
                        
                            // The namespace is a non-empty constant, so only the qualified
                            // branches below run.
                            if (! namespace.equals("")) {
                                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                                // With no prefix bound yet, the declaration is written right after
                                // the start tag so it belongs to this element. setPrefix then lets
                                // later lookups inside it find the prefix.
                                if (prefix == null) {
                                    prefix = generatePrefix(namespace);

                                    xmlWriter.writeStartElement(prefix, localName, namespace);
                                    xmlWriter.writeNamespace(prefix, namespace);
                                    xmlWriter.setPrefix(prefix, namespace);

                                } else {
                                    // An already bound prefix is reused, and no new declaration is
                                    // written.
                                    xmlWriter.writeStartElement(namespace, localName);
                                }

                            } else {
                                xmlWriter.writeStartElement(localName);
                            }

                            // add the type details if this is used in a simple type
                               if (serializeType){
                                   java.lang.String namespacePrefix = registerPrefix(xmlWriter,"urn:com.ibm.rational.rpe.RPEService");
                                   // A blank prefix stands for the default namespace, so the type
                                   // name is written without a prefix.
                                   if ((namespacePrefix != null) && (namespacePrefix.trim().length() > 0)){
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           namespacePrefix+":getOutput",
                                           xmlWriter);
                                   } else {
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           "getOutput",
                                           xmlWriter);
                                   }
                               }
                            
                                               // Integer.MIN_VALUE marks an unset value and cannot
                                               // be sent. A field that was never set holds 0, which
                                               // is written as "0".
                                               if (localGetOutput==java.lang.Integer.MIN_VALUE) {
                                           
                                                         throw new org.apache.axis2.databinding.ADBException("property value cannot be null!!");
                                                      
                                               } else {
                                                    xmlWriter.writeCharacters(org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localGetOutput));
                                               }
                            
                            xmlWriter.writeEndElement();

                    

        }

         /**
          * Util method to write an attribute with the ns prefix
          */
          private void writeAttribute(java.lang.String prefix,java.lang.String namespace,java.lang.String attName,
                                      java.lang.String attValue,javax.xml.stream.XMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException{
              // Declares the given prefix only when the namespace has none yet. The attribute is
              // then written by namespace, so a prefix that is already bound takes the place of
              // the one passed in.
              if (xmlWriter.getPrefix(namespace) == null) {
                       xmlWriter.writeNamespace(prefix, namespace);
                       xmlWriter.setPrefix(prefix, namespace);

              }

              xmlWriter.writeAttribute(namespace,attName,attValue);

         }

         /**
         * Register a namespace prefix
         */
         private java.lang.String registerPrefix(javax.xml.stream.XMLStreamWriter xmlWriter, java.lang.String namespace) throws javax.xml.stream.XMLStreamException {
                // Returns the prefix already bound to namespace. Otherwise it starts from
                // generatePrefix and replaces the choice with BeanUtil unique prefixes until one
                // is unbound in the writer's context, then declares it on the current element.
                // Example: if "ns1" is already bound to another URI, a generated prefix is used
                // instead.
                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                if (prefix == null) {
                    prefix = generatePrefix(namespace);

                    while (xmlWriter.getNamespaceContext().getNamespaceURI(prefix) != null) {
                        prefix = org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
                    }

                    xmlWriter.writeNamespace(prefix, namespace);
                    xmlWriter.setPrefix(prefix, namespace);
                }

                return prefix;
            }


  
        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                
                //We can safely assume an element has only one type associated with it
                 return new org.apache.axis2.databinding.utils.reader.ADBXMLStreamReaderImpl(MY_QNAME,
                            new java.lang.Object[]{
                            org.apache.axis2.databinding.utils.reader.ADBXMLStreamReader.ELEMENT_TEXT,
                            org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localGetOutput)
                            },
                            null);

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        

        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static GetOutput parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // Accepts only a getOutput element in the service namespace, and any other start
            // element throws ADBException. The text is converted with convertToInt, so text that
            // is not an int fails in that conversion.
            GetOutput object =
                new GetOutput();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Skips leading events such as whitespace, comments or the document start until a
                // start or end element is current.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                    
                // Reads one element. getElementText leaves the reader on that element's end tag,
                // which ends the loop. If an end element is reached first, the result is a bean
                // holding the default 0.
                while(!reader.isEndElement()) {
                    if (reader.isStartElement() ){
                
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService","getOutput").equals(reader.getName())){
                                
                                    java.lang.String content = reader.getElementText();
                                    
                                              object.setGetOutput(
                                                    org.apache.axis2.databinding.utils.ConverterUtil.convertToInt(content));
                                            
                              }  // End of if for expected property start element
                                
                             else{
                                        // A start element we are not expecting indicates an invalid parameter was passed
                                        throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                             }
                          
                             } else {
                                // Events that are not start elements are stepped over.
                                reader.next();
                             }  
                           }  // end of while loop
                        



            } catch (javax.xml.stream.XMLStreamException e) {
                // Stream errors are rethrown wrapped in a plain Exception, which fromOM turns into
                // an AxisFault.
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
        /**
         * The request wrapper for runReportFile. Its element has the AttachmentType fields as
         * direct children under the runReportFile name.
         */
        public static class RunReportFile
        implements org.apache.axis2.databinding.ADBBean{
        
                /**
                 * The name of the request element and the name under which AttachmentType writes
                 * its content.
                 */
                public static final javax.xml.namespace.QName MY_QNAME = new javax.xml.namespace.QName(
                "urn:com.ibm.rational.rpe.RPEService",
                "runReportFile",
                "ns1");

            

                        /**
                        * field for RunReportFile
                        */

                        
                                    protected AttachmentType localRunReportFile ;
                                

                           /**
                           * Auto generated getter method
                           * @return AttachmentType
                           */
                           public  AttachmentType getRunReportFile(){
                               return localRunReportFile;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param RunReportFile
                               */
                               public void setRunReportFile(AttachmentType param){
                            
                                            this.localRunReportFile=param;
                                    

                               }
                            

        /**
        *
        * @param parentQName
        * @param factory
        * @return org.apache.axiom.om.OMElement
        */
       public org.apache.axiom.om.OMElement getOMElement (
               final javax.xml.namespace.QName parentQName,
               final org.apache.axiom.om.OMFactory factory) throws org.apache.axis2.databinding.ADBException{


        
                // The element is backed by a data source over this bean, and MY_QNAME is always
                // its name.
                org.apache.axiom.om.OMDataSource dataSource =
                       new RPEServiceStubRunReportFileClosure(this, this, MY_QNAME, factory);
               return new org.apache.axiom.om.impl.llom.OMSourcedElementImpl(
               MY_QNAME,factory,dataSource);
            
       }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           // Writes without an xsi:type attribute.
                           serialize(parentQName,factory,xmlWriter,false);
         }

         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                
                //We can safely assume an element has only one type associated with it
                
                                 if (localRunReportFile==null){
                                   // A missing attachment stops serialization before anything is
                                   // written.
                                   throw new org.apache.axis2.databinding.ADBException("Property cannot be null!");
                                 }
                                 // AttachmentType writes the complete runReportFile element,
                                 // including its start and end tags, under MY_QNAME.
                                 localRunReportFile.serialize(MY_QNAME,factory,xmlWriter);
                            

        }

        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                
                //We can safely assume an element has only one type associated with it
                return localRunReportFile.getPullParser(MY_QNAME);

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        

        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static RunReportFile parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // The reader must be at or before the runReportFile start element. Any other element
            // name throws ADBException.
            RunReportFile object =
                new RunReportFile();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Moves past non-element events to the first start or end element.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                    
                // Runs once for the runReportFile element. AttachmentType returns on that
                // element's end tag, which stops the loop.
                while(!reader.isEndElement()) {
                    if (reader.isStartElement() ){
                
                                    // The runReportFile start element itself is handed to
                                    // AttachmentType, which reads fileName and binaryData from
                                    // inside it.
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService","runReportFile").equals(reader.getName())){
                                
                                                object.setRunReportFile(AttachmentType.Factory.parse(reader));
                                            
                              }  // End of if for expected property start element
                                
                             else{
                                        // A start element we are not expecting indicates an invalid parameter was passed
                                        throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                             }
                          
                             } else {
                                reader.next();
                             }  
                           }  // end of while loop
                        



            } catch (javax.xml.stream.XMLStreamException e) {
                // Stream errors are wrapped in a plain Exception for fromOM to convert.
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
        /**
         * The request bean for stopReport, with one int value written as the element text.
         */
        public static class StopReport
        implements org.apache.axis2.databinding.ADBBean{
        
                /**
                 * Name of the stopReport request element. The "ns1" prefix is a preference, and a
                 * prefix already bound in the writer wins.
                 */
                public static final javax.xml.namespace.QName MY_QNAME = new javax.xml.namespace.QName(
                "urn:com.ibm.rational.rpe.RPEService",
                "stopReport",
                "ns1");

            

        /**
         * Gives "ns1" for the service namespace and a BeanUtil unique prefix for any other
         * namespace.
         */
        private static java.lang.String generatePrefix(java.lang.String namespace) {
            if(namespace.equals("urn:com.ibm.rational.rpe.RPEService")){
                return "ns1";
            }
            return org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
        }

        

                        /**
                        * field for StopReport
                        */

                        
                                    protected int localStopReport ;
                                

                           /**
                           * Auto generated getter method
                           * @return int
                           */
                           public  int getStopReport(){
                               return localStopReport;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param StopReport
                               */
                               public void setStopReport(int param){
                            
                                            this.localStopReport=param;
                                    

                               }
                            

        /**
        *
        * @param parentQName
        * @param factory
        * @return org.apache.axiom.om.OMElement
        */
       public org.apache.axiom.om.OMElement getOMElement (
               final javax.xml.namespace.QName parentQName,
               final org.apache.axiom.om.OMFactory factory) throws org.apache.axis2.databinding.ADBException{


        
                // The element is backed by a data source over this bean, and parentQName is not
                // used for its name.
                org.apache.axiom.om.OMDataSource dataSource =
                       new RPEServiceStubStopReportClosure(this, this, MY_QNAME, factory);
               return new org.apache.axiom.om.impl.llom.OMSourcedElementImpl(
               MY_QNAME,factory,dataSource);
            
       }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           // Writes without an xsi:type attribute.
                           serialize(parentQName,factory,xmlWriter,false);
         }

         /**
          * Writes <ns1:stopReport>value</ns1:stopReport>, with the prefix possibly different.
          * serializeType adds an xsi:type of stopReport.
          */
         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                
                //We can safely assume an element has only one type associated with it
                
                            java.lang.String namespace = "urn:com.ibm.rational.rpe.RPEService";
                            java.lang.String localName = "stopReport";
                        
                            // The constant namespace is never empty, so the element is always
                            // qualified.
                            if (! namespace.equals("")) {
                                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                                // With no prefix bound yet, one is declared on this element and
                                // recorded for nested lookups.
                                if (prefix == null) {
                                    prefix = generatePrefix(namespace);

                                    xmlWriter.writeStartElement(prefix, localName, namespace);
                                    xmlWriter.writeNamespace(prefix, namespace);
                                    xmlWriter.setPrefix(prefix, namespace);

                                } else {
                                    xmlWriter.writeStartElement(namespace, localName);
                                }

                            } else {
                                xmlWriter.writeStartElement(localName);
                            }

                            // add the type details if this is used in a simple type
                               if (serializeType){
                                   // The xsi:type value needs a prefix for the service namespace,
                                   // and one is declared if none exists yet.
                                   java.lang.String namespacePrefix = registerPrefix(xmlWriter,"urn:com.ibm.rational.rpe.RPEService");
                                   // A blank prefix means the default namespace, so the type is
                                   // written without a prefix.
                                   if ((namespacePrefix != null) && (namespacePrefix.trim().length() > 0)){
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           namespacePrefix+":stopReport",
                                           xmlWriter);
                                   } else {
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           "stopReport",
                                           xmlWriter);
                                   }
                               }
                            
                                               // Integer.MIN_VALUE stands for unset and is refused.
                                               // A value that was never set goes out as "0".
                                               if (localStopReport==java.lang.Integer.MIN_VALUE) {
                                           
                                                         throw new org.apache.axis2.databinding.ADBException("property value cannot be null!!");
                                                      
                                               } else {
                                                    xmlWriter.writeCharacters(org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localStopReport));
                                               }
                            
                            xmlWriter.writeEndElement();

                    

        }

         /**
          * Util method to write an attribute with the ns prefix
          */
          private void writeAttribute(java.lang.String prefix,java.lang.String namespace,java.lang.String attName,
                                      java.lang.String attValue,javax.xml.stream.XMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException{
              // The prefix passed in is declared only when the namespace has none. Otherwise the
              // existing binding is used for the attribute.
              if (xmlWriter.getPrefix(namespace) == null) {
                       xmlWriter.writeNamespace(prefix, namespace);
                       xmlWriter.setPrefix(prefix, namespace);

              }

              xmlWriter.writeAttribute(namespace,attName,attValue);

         }

         /**
         * Register a namespace prefix
         */
         private java.lang.String registerPrefix(javax.xml.stream.XMLStreamWriter xmlWriter, java.lang.String namespace) throws javax.xml.stream.XMLStreamException {
                // Reuses a bound prefix for the namespace, or picks one not already bound in the
                // writer's context and declares it on the current element.
                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                if (prefix == null) {
                    prefix = generatePrefix(namespace);

                    // A prefix already bound to any URI in the current scope is skipped so an
                    // existing binding is not overridden.
                    while (xmlWriter.getNamespaceContext().getNamespaceURI(prefix) != null) {
                        prefix = org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
                    }

                    xmlWriter.writeNamespace(prefix, namespace);
                    xmlWriter.setPrefix(prefix, namespace);
                }

                return prefix;
            }


  
        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                
                //We can safely assume an element has only one type associated with it
                 return new org.apache.axis2.databinding.utils.reader.ADBXMLStreamReaderImpl(MY_QNAME,
                            new java.lang.Object[]{
                            org.apache.axis2.databinding.utils.reader.ADBXMLStreamReader.ELEMENT_TEXT,
                            org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localStopReport)
                            },
                            null);

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        

        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static StopReport parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // The reader must reach a stopReport element in the service namespace. Anything else
            // throws ADBException.
            StopReport object =
                new StopReport();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Moves past non-element events to the first start or end element.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                    
                // getElementText leaves the reader on the stopReport end tag, which ends the loop
                // after a single value.
                while(!reader.isEndElement()) {
                    if (reader.isStartElement() ){
                
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService","stopReport").equals(reader.getName())){
                                
                                    // Text that is not an int fails in convertToInt below.
                                    java.lang.String content = reader.getElementText();
                                    
                                              object.setStopReport(
                                                    org.apache.axis2.databinding.utils.ConverterUtil.convertToInt(content));
                                            
                              }  // End of if for expected property start element
                                
                             else{
                                        // A start element we are not expecting indicates an invalid parameter was passed
                                        throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                             }
                          
                             } else {
                                // Events that are not start elements are stepped over.
                                reader.next();
                             }  
                           }  // end of while loop
                        



            } catch (javax.xml.stream.XMLStreamException e) {
                // Stream errors are wrapped in a plain Exception, which fromOM turns into an
                // AxisFault.
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
        /**
         * Resolves an xsi:type, given as namespace URI and local type name, to the matching
         * factory. The reader must still be on the element that carries the xsi:type.
         */
        public static class ExtensionMapper{

          /**
           * The namespace and type name must both match exactly, including case. A pair that is
           * not listed throws ADBException, for example "urn:com.ibm.rational.rpe.RPEService" with
           * "Other".
           */
          public static java.lang.Object getTypeObject(java.lang.String namespaceURI,
                                                       java.lang.String typeName,
                                                       javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{

              
                  // The binary type in the xmlmime namespace.
                  if (
                  "http://www.w3.org/2005/05/xmlmime".equals(namespaceURI) &&
                  "base64Binary".equals(typeName)){
                   
                            return  Base64Binary.Factory.parse(reader);
                        

                  }

              
                  // The status type in the service namespace.
                  if (
                  "urn:com.ibm.rational.rpe.RPEService".equals(namespaceURI) &&
                  "StatusResponse".equals(typeName)){
                   
                            return  StatusResponse.Factory.parse(reader);
                        

                  }

              
                  // The content type string type, which enforces a minimum length of 3.
                  if (
                  "http://www.w3.org/2005/05/xmlmime".equals(namespaceURI) &&
                  "contentType_type0".equals(typeName)){
                   
                            return  ContentType_type0.Factory.parse(reader);
                        

                  }

              
                  // The attachment type holding fileName and binaryData.
                  if (
                  "urn:com.ibm.rational.rpe.RPEService".equals(namespaceURI) &&
                  "AttachmentType".equals(typeName)){
                   
                            return  AttachmentType.Factory.parse(reader);
                        

                  }

              
             // A null namespace URI, for example from an unbound prefix, also ends up here.
             throw new org.apache.axis2.databinding.ADBException("Unsupported type " + namespaceURI + " " + typeName);
          }

        }
    
        /**
         * A complex type with two required children in a fixed order: engineStatus, an int, and
         * message, a string. Neither child has a namespace.
         */
        public static class StatusResponse
        implements org.apache.axis2.databinding.ADBBean{
        /* This type was generated from the piece of schema that had
                name = StatusResponse
                Namespace URI = urn:com.ibm.rational.rpe.RPEService
                Namespace Prefix = ns1
                */
            

        private static java.lang.String generatePrefix(java.lang.String namespace) {
            // The service namespace gets "ns1", and every other namespace gets a BeanUtil unique
            // prefix.
            if(namespace.equals("urn:com.ibm.rational.rpe.RPEService")){
                return "ns1";
            }
            return org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
        }

        

                        /**
                        * field for EngineStatus
                        */

                        
                                    protected int localEngineStatus ;
                                

                           /**
                           * Auto generated getter method
                           * @return int
                           */
                           public  int getEngineStatus(){
                               return localEngineStatus;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param EngineStatus
                               */
                               public void setEngineStatus(int param){
                            
                                            this.localEngineStatus=param;
                                    

                               }
                            

                        /**
                        * field for Message
                        */

                        
                                    protected java.lang.String localMessage ;
                                

                           /**
                           * Auto generated getter method
                           * @return java.lang.String
                           */
                           public  java.lang.String getMessage(){
                               return localMessage;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param Message
                               */
                               public void setMessage(java.lang.String param){
                            
                                            this.localMessage=param;
                                    

                               }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           // Writes without an xsi:type attribute.
                           serialize(parentQName,factory,xmlWriter,false);
         }

         /**
          * The outer element is named by parentQName, so this type can be written under any
          * wrapper name, such as getStatusResponse.
          */
         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                


                java.lang.String prefix = null;
                java.lang.String namespace = null;
                

                    // The prefix and namespace are taken from the caller's QName rather than from
                    // this type's schema namespace.
                    prefix = parentQName.getPrefix();
                    namespace = parentQName.getNamespaceURI();

                    // A null or blank namespace writes the outer element unqualified.
                    if ((namespace != null) && (namespace.trim().length() > 0)) {
                        java.lang.String writerPrefix = xmlWriter.getPrefix(namespace);
                        // A prefix already bound for the namespace is reused without a new
                        // declaration.
                        if (writerPrefix != null) {
                            xmlWriter.writeStartElement(namespace, parentQName.getLocalPart());
                        } else {
                            // Only a null prefix is replaced by generatePrefix. A prefix given in
                            // parentQName is used as it is.
                            if (prefix == null) {
                                prefix = generatePrefix(namespace);
                            }

                            // The declaration goes directly after the start tag so it applies to
                            // this element and its children.
                            xmlWriter.writeStartElement(prefix, parentQName.getLocalPart(), namespace);
                            xmlWriter.writeNamespace(prefix, namespace);
                            xmlWriter.setPrefix(prefix, namespace);
                        }
                    } else {
                        // The unqualified case, with no namespace declaration.
                        xmlWriter.writeStartElement(parentQName.getLocalPart());
                    }
                
                  // The xsi:type names StatusResponse in the service namespace, even when the
                  // outer element uses another name.
                  if (serializeType){
               

                   java.lang.String namespacePrefix = registerPrefix(xmlWriter,"urn:com.ibm.rational.rpe.RPEService");
                   if ((namespacePrefix != null) && (namespacePrefix.trim().length() > 0)){
                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                           namespacePrefix+":StatusResponse",
                           xmlWriter);
                   } else {
                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                           "StatusResponse",
                           xmlWriter);
                   }

               
                   }
               
                                    namespace = "";
                                    // namespace was just set to "", so engineStatus is always
                                    // written without a namespace. parse expects QName("",
                                    // "engineStatus") and would reject a qualified child.
                                    if (! namespace.equals("")) {
                                        prefix = xmlWriter.getPrefix(namespace);

                                        if (prefix == null) {
                                            prefix = generatePrefix(namespace);

                                            xmlWriter.writeStartElement(prefix,"engineStatus", namespace);
                                            xmlWriter.writeNamespace(prefix, namespace);
                                            xmlWriter.setPrefix(prefix, namespace);

                                        } else {
                                            xmlWriter.writeStartElement(namespace,"engineStatus");
                                        }

                                    } else {
                                        xmlWriter.writeStartElement("engineStatus");
                                    }
                                
                                               // Integer.MIN_VALUE is the unset marker and fails
                                               // serialization. An engineStatus that was never set
                                               // is written as "0".
                                               if (localEngineStatus==java.lang.Integer.MIN_VALUE) {
                                           
                                                         throw new org.apache.axis2.databinding.ADBException("engineStatus cannot be null!!");
                                                      
                                               } else {
                                                    xmlWriter.writeCharacters(org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localEngineStatus));
                                               }
                                    
                                   // Closes engineStatus before message starts, keeping the order
                                   // parse depends on.
                                   xmlWriter.writeEndElement();
                             
                                    namespace = "";
                                    // message is also written without a namespace, to match parse.
                                    if (! namespace.equals("")) {
                                        prefix = xmlWriter.getPrefix(namespace);

                                        if (prefix == null) {
                                            prefix = generatePrefix(namespace);

                                            xmlWriter.writeStartElement(prefix,"message", namespace);
                                            xmlWriter.writeNamespace(prefix, namespace);
                                            xmlWriter.setPrefix(prefix, namespace);

                                        } else {
                                            xmlWriter.writeStartElement(namespace,"message");
                                        }

                                    } else {
                                        xmlWriter.writeStartElement("message");
                                    }
                                

                                          // A null message makes serialization fail, because no
                                          // nil form of this element is written.
                                          if (localMessage==null){
                                              // write the nil attribute
                                              
                                                     throw new org.apache.axis2.databinding.ADBException("message cannot be null!!");
                                                  
                                          }else{

                                        
                                                   xmlWriter.writeCharacters(localMessage);
                                            
                                          }
                                    
                                   xmlWriter.writeEndElement();
                             
                    // Closes the outer element opened from parentQName.
                    xmlWriter.writeEndElement();
               

        }

         /**
          * Util method to write an attribute with the ns prefix
          */
          private void writeAttribute(java.lang.String prefix,java.lang.String namespace,java.lang.String attName,
                                      java.lang.String attValue,javax.xml.stream.XMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException{
              // The prefix passed in is declared only when the namespace is unbound. After that,
              // the writer's existing binding names the attribute.
              if (xmlWriter.getPrefix(namespace) == null) {
                       xmlWriter.writeNamespace(prefix, namespace);
                       xmlWriter.setPrefix(prefix, namespace);

              }

              xmlWriter.writeAttribute(namespace,attName,attValue);

         }

         /**
         * Register a namespace prefix
         */
         private java.lang.String registerPrefix(javax.xml.stream.XMLStreamWriter xmlWriter, java.lang.String namespace) throws javax.xml.stream.XMLStreamException {
                // Returns the bound prefix, or declares a new one that does not shadow a prefix
                // already in scope.
                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                if (prefix == null) {
                    prefix = generatePrefix(namespace);

                    while (xmlWriter.getNamespaceContext().getNamespaceURI(prefix) != null) {
                        prefix = org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
                    }

                    xmlWriter.writeNamespace(prefix, namespace);
                    xmlWriter.setPrefix(prefix, namespace);
                }

                return prefix;
            }


  
        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                 // Builds the pull view as alternating entries, each child QName followed by its
                 // text value, in the order serialize writes them: engineStatus, then message.
                 java.util.ArrayList elementList = new java.util.ArrayList();
                 java.util.ArrayList attribList = new java.util.ArrayList();

                
                                      elementList.add(new javax.xml.namespace.QName("",
                                                                      "engineStatus"));
                                 
                                // The int is handed over as text, with no check against the
                                // Integer.MIN_VALUE marker.
                                elementList.add(
                                   org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localEngineStatus));
                            
                                      elementList.add(new javax.xml.namespace.QName("",
                                                                      "message"));
                                 
                                        // A null message throws ADBException here, as it does in
                                        // serialize.
                                        if (localMessage != null){
                                            elementList.add(org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localMessage));
                                        } else {
                                           throw new org.apache.axis2.databinding.ADBException("message cannot be null!!");
                                        }
                                    

                // The outer element takes the name qName supplied by the caller. This type has no
                // attributes, so the attribute list stays empty.
                return new org.apache.axis2.databinding.utils.reader.ADBXMLStreamReaderImpl(qName, elementList.toArray(), attribList.toArray());
            
            

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        

        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static StatusResponse parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // Expects the reader at or before the outer element, then exactly engineStatus and
            // message as its children. It leaves the reader on the outer end tag.
            StatusResponse object =
                new StatusResponse();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Moves to the outer start element, skipping whitespace and other non-element
                // events.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                
                // An xsi:type that names another type hands the parse to ExtensionMapper.
                // "ns1:StatusResponse" and a plain "StatusResponse" both continue here. Example:
                // "x:Other" splits into the prefix "x" and the type "Other".
                if (reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance","type")!=null){
                  java.lang.String fullTypeName = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance",
                        "type");
                  if (fullTypeName!=null){
                    java.lang.String nsPrefix = null;
                    // Without a colon, indexOf returns -1. The type substring below then starts at
                    // 0 and the prefix is "", meaning the default namespace.
                    if (fullTypeName.indexOf(":") > -1){
                        nsPrefix = fullTypeName.substring(0,fullTypeName.indexOf(":"));
                    }
                    nsPrefix = nsPrefix==null?"":nsPrefix;

                    java.lang.String type = fullTypeName.substring(fullTypeName.indexOf(":")+1);
                    
                            // Only the local name is compared, so "StatusResponse" under any
                            // prefix stays with this parser.
                            if (!"StatusResponse".equals(type)){
                                //find namespace for the prefix
                                java.lang.String nsUri = reader.getNamespaceContext().getNamespaceURI(nsPrefix);
                                // The mapped result must be a StatusResponse, or the cast throws
                                // ClassCastException.
                                return (StatusResponse)ExtensionMapper.getTypeObject(
                                     nsUri,type,reader);
                              }
                        

                  }
                

                }

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                 
                    
                    // Moves off the outer start element so the child search begins inside it.
                    reader.next();
                
                                    
                                    while (!reader.isStartElement() && !reader.isEndElement()) reader.next();
                                
                                    // engineStatus must be the first child. Any other start
                                    // element throws ADBException, and so does an end element,
                                    // which means the child is missing.
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("","engineStatus").equals(reader.getName())){
                                
                                    // getElementText accepts only text inside engineStatus, and a
                                    // nested element makes it throw.
                                    java.lang.String content = reader.getElementText();
                                    
                                              object.setEngineStatus(
                                                    org.apache.axis2.databinding.utils.ConverterUtil.convertToInt(content));
                                              
                                        // Steps past the engineStatus end tag that getElementText
                                        // left current.
                                        reader.next();
                                    
                              }  // End of if for expected property start element
                                
                                else{
                                    // A start element we are not expecting indicates an invalid parameter was passed
                                    throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                                }
                            
                                    
                                    while (!reader.isStartElement() && !reader.isEndElement()) reader.next();
                                
                                    // message must be the second child. Children are matched by
                                    // position, not looked up by name.
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("","message").equals(reader.getName())){
                                
                                    java.lang.String content = reader.getElementText();
                                    
                                              object.setMessage(
                                                    org.apache.axis2.databinding.utils.ConverterUtil.convertToString(content));
                                              
                                        // Steps past the message end tag.
                                        reader.next();
                                    
                              }  // End of if for expected property start element
                                
                                else{
                                    // A start element we are not expecting indicates an invalid parameter was passed
                                    throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                                }
                              
                            // After both children, only the outer end tag may follow. The reader
                            // is left on it.
                            while (!reader.isStartElement() && !reader.isEndElement())
                                reader.next();
                            
                                // A third child element is rejected instead of ignored.
                                if (reader.isStartElement())
                                // A start element we are not expecting indicates a trailing invalid property
                                throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                            



            } catch (javax.xml.stream.XMLStreamException e) {
                // Stream errors are wrapped in a plain Exception for fromOM.
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
        /**
         * The response wrapper for getStatus. The getStatusResponse element carries the
         * StatusResponse children directly.
         */
        public static class GetStatusResponse
        implements org.apache.axis2.databinding.ADBBean{
        
                /**
                 * The wrapper's element name. It is passed to StatusResponse as the outer name
                 * when writing.
                 */
                public static final javax.xml.namespace.QName MY_QNAME = new javax.xml.namespace.QName(
                "urn:com.ibm.rational.rpe.RPEService",
                "getStatusResponse",
                "ns1");

            

                        /**
                        * field for GetStatusResponse
                        */

                        
                                    protected StatusResponse localGetStatusResponse ;
                                

                           /**
                           * Auto generated getter method
                           * @return StatusResponse
                           */
                           public  StatusResponse getGetStatusResponse(){
                               return localGetStatusResponse;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param GetStatusResponse
                               */
                               public void setGetStatusResponse(StatusResponse param){
                            
                                            this.localGetStatusResponse=param;
                                    

                               }
                            

        /**
        *
        * @param parentQName
        * @param factory
        * @return org.apache.axiom.om.OMElement
        */
       public org.apache.axiom.om.OMElement getOMElement (
               final javax.xml.namespace.QName parentQName,
               final org.apache.axiom.om.OMFactory factory) throws org.apache.axis2.databinding.ADBException{


        
                // The element is backed by a data source over this bean, and MY_QNAME is always
                // its name.
                org.apache.axiom.om.OMDataSource dataSource =
                       new RPEServiceStubGetStatusResponseClosure(this, this, MY_QNAME, factory);
               return new org.apache.axiom.om.impl.llom.OMSourcedElementImpl(
               MY_QNAME,factory,dataSource);
            
       }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           // Writes without an xsi:type attribute.
                           serialize(parentQName,factory,xmlWriter,false);
         }

         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                
                //We can safely assume an element has only one type associated with it
                
                                 if (localGetStatusResponse==null){
                                   // A missing StatusResponse stops serialization before anything
                                   // is written.
                                   throw new org.apache.axis2.databinding.ADBException("Property cannot be null!");
                                 }
                                 // StatusResponse writes the full getStatusResponse element, start
                                 // and end tags included.
                                 localGetStatusResponse.serialize(MY_QNAME,factory,xmlWriter);
                            

        }

        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                
                //We can safely assume an element has only one type associated with it
                return localGetStatusResponse.getPullParser(MY_QNAME);

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        

        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static GetStatusResponse parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // Expects a getStatusResponse element in the service namespace, and rejects any other
            // element.
            GetStatusResponse object =
                new GetStatusResponse();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Moves to the first start or end element.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                    
                // Runs once. StatusResponse ends on the getStatusResponse end tag, which stops the
                // loop.
                while(!reader.isEndElement()) {
                    if (reader.isStartElement() ){
                
                                    // The getStatusResponse start element is handed over as is,
                                    // and StatusResponse reads its engineStatus and message
                                    // children.
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService","getStatusResponse").equals(reader.getName())){
                                
                                                object.setGetStatusResponse(StatusResponse.Factory.parse(reader));
                                            
                              }  // End of if for expected property start element
                                
                             else{
                                        // A start element we are not expecting indicates an invalid parameter was passed
                                        throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                             }
                          
                             } else {
                                // Events that are not start elements are stepped over.
                                reader.next();
                             }  
                           }  // end of while loop
                        



            } catch (javax.xml.stream.XMLStreamException e) {
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
        /**
         * A complex type holding fileName and then binaryData, in that order and both without a
         * namespace. Both are required for serialize and getPullParser.
         */
        public static class AttachmentType
        implements org.apache.axis2.databinding.ADBBean{
        /* This type was generated from the piece of schema that had
                name = AttachmentType
                Namespace URI = urn:com.ibm.rational.rpe.RPEService
                Namespace Prefix = ns1
                */
            

        private static java.lang.String generatePrefix(java.lang.String namespace) {
            // The service namespace gets "ns1", and every other namespace gets a BeanUtil unique
            // prefix.
            if(namespace.equals("urn:com.ibm.rational.rpe.RPEService")){
                return "ns1";
            }
            return org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
        }

        

                        /**
                        * field for FileName
                        */

                        
                                    protected java.lang.String localFileName ;
                                

                           /**
                           * Auto generated getter method
                           * @return java.lang.String
                           */
                           public  java.lang.String getFileName(){
                               return localFileName;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param FileName
                               */
                               public void setFileName(java.lang.String param){
                            
                                            this.localFileName=param;
                                    

                               }
                            

                        /**
                        * field for BinaryData
                        */

                        
                                    protected Base64Binary localBinaryData ;
                                

                           /**
                           * Auto generated getter method
                           * @return Base64Binary
                           */
                           public  Base64Binary getBinaryData(){
                               return localBinaryData;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param BinaryData
                               */
                               public void setBinaryData(Base64Binary param){
                            
                                            this.localBinaryData=param;
                                    

                               }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           // Writes without an xsi:type attribute.
                           serialize(parentQName,factory,xmlWriter,false);
         }

         /**
          * The outer element is named by parentQName. RunReportFile supplies runReportFile as that
          * name.
          */
         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                


                java.lang.String prefix = null;
                java.lang.String namespace = null;
                

                    // Takes the prefix and namespace from the caller's QName.
                    prefix = parentQName.getPrefix();
                    namespace = parentQName.getNamespaceURI();

                    // A null or blank namespace gives an unqualified outer element.
                    if ((namespace != null) && (namespace.trim().length() > 0)) {
                        java.lang.String writerPrefix = xmlWriter.getPrefix(namespace);
                        if (writerPrefix != null) {
                            xmlWriter.writeStartElement(namespace, parentQName.getLocalPart());
                        } else {
                            // Only a null prefix is replaced. A prefix given in parentQName is
                            // used as it is.
                            if (prefix == null) {
                                prefix = generatePrefix(namespace);
                            }

                            xmlWriter.writeStartElement(prefix, parentQName.getLocalPart(), namespace);
                            xmlWriter.writeNamespace(prefix, namespace);
                            xmlWriter.setPrefix(prefix, namespace);
                        }
                    } else {
                        xmlWriter.writeStartElement(parentQName.getLocalPart());
                    }
                
                  // The xsi:type names AttachmentType in the service namespace.
                  if (serializeType){
               

                   java.lang.String namespacePrefix = registerPrefix(xmlWriter,"urn:com.ibm.rational.rpe.RPEService");
                   if ((namespacePrefix != null) && (namespacePrefix.trim().length() > 0)){
                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                           namespacePrefix+":AttachmentType",
                           xmlWriter);
                   } else {
                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                           "AttachmentType",
                           xmlWriter);
                   }

               
                   }
               
                                    namespace = "";
                                    // namespace was just set to "", so fileName is always
                                    // unqualified. parse expects QName("", "fileName").
                                    if (! namespace.equals("")) {
                                        prefix = xmlWriter.getPrefix(namespace);

                                        if (prefix == null) {
                                            prefix = generatePrefix(namespace);

                                            xmlWriter.writeStartElement(prefix,"fileName", namespace);
                                            xmlWriter.writeNamespace(prefix, namespace);
                                            xmlWriter.setPrefix(prefix, namespace);

                                        } else {
                                            xmlWriter.writeStartElement(namespace,"fileName");
                                        }

                                    } else {
                                        xmlWriter.writeStartElement("fileName");
                                    }
                                

                                          // A null fileName fails serialization, because no nil
                                          // form is written.
                                          if (localFileName==null){
                                              // write the nil attribute
                                              
                                                     throw new org.apache.axis2.databinding.ADBException("fileName cannot be null!!");
                                                  
                                          }else{

                                        
                                                   xmlWriter.writeCharacters(localFileName);
                                            
                                          }
                                    
                                   // Closes fileName before binaryData, preserving the order parse
                                   // requires.
                                   xmlWriter.writeEndElement();
                             
                                            // A null binaryData fails serialization.
                                            if (localBinaryData==null){
                                                 throw new org.apache.axis2.databinding.ADBException("binaryData cannot be null!!");
                                            }
                                           // binaryData is written as an unqualified child by
                                           // Base64Binary, which adds the xmlmime contentType
                                           // attribute when one is set.
                                           localBinaryData.serialize(new javax.xml.namespace.QName("","binaryData"),
                                               factory,xmlWriter);
                                        
                    // Closes the outer element opened from parentQName.
                    xmlWriter.writeEndElement();
               

        }

         /**
          * Util method to write an attribute with the ns prefix
          */
          private void writeAttribute(java.lang.String prefix,java.lang.String namespace,java.lang.String attName,
                                      java.lang.String attValue,javax.xml.stream.XMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException{
              // Declares the prefix passed in only when the namespace has none bound. The
              // attribute is then written by namespace.
              if (xmlWriter.getPrefix(namespace) == null) {
                       xmlWriter.writeNamespace(prefix, namespace);
                       xmlWriter.setPrefix(prefix, namespace);

              }

              xmlWriter.writeAttribute(namespace,attName,attValue);

         }

         /**
         * Register a namespace prefix
         */
         private java.lang.String registerPrefix(javax.xml.stream.XMLStreamWriter xmlWriter, java.lang.String namespace) throws javax.xml.stream.XMLStreamException {
                // Returns the bound prefix, or picks and declares one that is not already in use
                // in the writer's context.
                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                if (prefix == null) {
                    prefix = generatePrefix(namespace);

                    // Skips any prefix already bound in scope so an existing binding is not
                    // overridden.
                    while (xmlWriter.getNamespaceContext().getNamespaceURI(prefix) != null) {
                        prefix = org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
                    }

                    xmlWriter.writeNamespace(prefix, namespace);
                    xmlWriter.setPrefix(prefix, namespace);
                }

                return prefix;
            }


  
        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                 // Lists fileName as a QName followed by its text, then binaryData as a QName
                 // followed by the Base64Binary bean itself rather than text.
                 java.util.ArrayList elementList = new java.util.ArrayList();
                 java.util.ArrayList attribList = new java.util.ArrayList();

                
                                      elementList.add(new javax.xml.namespace.QName("",
                                                                      "fileName"));
                                 
                                        // A null fileName throws ADBException here, as it does in
                                        // serialize.
                                        if (localFileName != null){
                                            elementList.add(org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localFileName));
                                        } else {
                                           throw new org.apache.axis2.databinding.ADBException("fileName cannot be null!!");
                                        }
                                    
                            elementList.add(new javax.xml.namespace.QName("",
                                                                      "binaryData"));
                            
                            
                                    // A null binaryData throws ADBException here, as it does in
                                    // serialize.
                                    if (localBinaryData==null){
                                         throw new org.apache.axis2.databinding.ADBException("binaryData cannot be null!!");
                                    }
                                    elementList.add(localBinaryData);
                                

                // The outer element is named by qName, and there are no attributes.
                return new org.apache.axis2.databinding.utils.reader.ADBXMLStreamReaderImpl(qName, elementList.toArray(), attribList.toArray());
            
            

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        

        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static AttachmentType parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // Expects the outer element, then fileName and binaryData in that order. It leaves the
            // reader on the outer end tag.
            AttachmentType object =
                new AttachmentType();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Moves to the outer start element.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                
                // An xsi:type naming another type hands the parse to ExtensionMapper.
                // "ns1:AttachmentType" or "AttachmentType" stays here.
                if (reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance","type")!=null){
                  java.lang.String fullTypeName = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance",
                        "type");
                  if (fullTypeName!=null){
                    java.lang.String nsPrefix = null;
                    // With no colon, the prefix is "" and the whole value is the type name.
                    if (fullTypeName.indexOf(":") > -1){
                        nsPrefix = fullTypeName.substring(0,fullTypeName.indexOf(":"));
                    }
                    nsPrefix = nsPrefix==null?"":nsPrefix;

                    java.lang.String type = fullTypeName.substring(fullTypeName.indexOf(":")+1);
                    
                            // Only the local part is compared, so any prefix in front of
                            // AttachmentType is accepted.
                            if (!"AttachmentType".equals(type)){
                                //find namespace for the prefix
                                java.lang.String nsUri = reader.getNamespaceContext().getNamespaceURI(nsPrefix);
                                // The mapped object must be an AttachmentType, or the cast throws
                                // ClassCastException.
                                return (AttachmentType)ExtensionMapper.getTypeObject(
                                     nsUri,type,reader);
                              }
                        

                  }
                

                }

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                 
                    
                    // Moves inside the outer element before looking for the first child.
                    reader.next();
                
                                    
                                    while (!reader.isStartElement() && !reader.isEndElement()) reader.next();
                                
                                    // fileName must come first. A different element, or the outer
                                    // end tag, throws ADBException.
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("","fileName").equals(reader.getName())){
                                
                                    // The content must be plain text, because getElementText
                                    // throws on a nested element.
                                    java.lang.String content = reader.getElementText();
                                    
                                              object.setFileName(
                                                    org.apache.axis2.databinding.utils.ConverterUtil.convertToString(content));
                                              
                                        // Steps past the fileName end tag that getElementText left
                                        // current.
                                        reader.next();
                                    
                              }  // End of if for expected property start element
                                
                                else{
                                    // A start element we are not expecting indicates an invalid parameter was passed
                                    throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                                }
                            
                                    
                                    while (!reader.isStartElement() && !reader.isEndElement()) reader.next();
                                
                                    // binaryData must come second.
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("","binaryData").equals(reader.getName())){
                                
                                                // Base64Binary reads the element's content and stops
                                                // on the binaryData end tag.
                                                object.setBinaryData(Base64Binary.Factory.parse(reader));
                                              
                                        // Moves past the binaryData end tag, toward the outer end
                                        // tag.
                                        reader.next();
                                    
                              }  // End of if for expected property start element
                                
                                else{
                                    // A start element we are not expecting indicates an invalid parameter was passed
                                    throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                                }
                              
                            // Only the outer end tag may follow the two children. The reader is
                            // left on it.
                            while (!reader.isStartElement() && !reader.isEndElement())
                                reader.next();
                            
                                // A third child element is rejected.
                                if (reader.isStartElement())
                                // A start element we are not expecting indicates a trailing invalid property
                                throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                            



            } catch (javax.xml.stream.XMLStreamException e) {
                // Stream errors are wrapped in a plain Exception for fromOM.
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
        /**
         * The response bean for getOutput, whose value is the text content of the
         * getOutputResponse element.
         */
        public static class GetOutputResponse
        implements org.apache.axis2.databinding.ADBBean{
        
                /**
                 * The name of the response element. A reply under any other name is rejected in
                 * parse.
                 */
                public static final javax.xml.namespace.QName MY_QNAME = new javax.xml.namespace.QName(
                "urn:com.ibm.rational.rpe.RPEService",
                "getOutputResponse",
                "ns1");

            

        /**
         * The service namespace gets "ns1", and other namespaces get a BeanUtil unique prefix.
         */
        private static java.lang.String generatePrefix(java.lang.String namespace) {
            if(namespace.equals("urn:com.ibm.rational.rpe.RPEService")){
                return "ns1";
            }
            return org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
        }

        

                        /**
                        * field for GetOutputResponse
                        */

                        
                                    protected java.lang.String localGetOutputResponse ;
                                

                           /**
                           * Auto generated getter method
                           * @return java.lang.String
                           */
                           public  java.lang.String getGetOutputResponse(){
                               return localGetOutputResponse;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param GetOutputResponse
                               */
                               public void setGetOutputResponse(java.lang.String param){
                            
                                            this.localGetOutputResponse=param;
                                    

                               }
                            

        /**
        *
        * @param parentQName
        * @param factory
        * @return org.apache.axiom.om.OMElement
        */
       public org.apache.axiom.om.OMElement getOMElement (
               final javax.xml.namespace.QName parentQName,
               final org.apache.axiom.om.OMFactory factory) throws org.apache.axis2.databinding.ADBException{


        
                // The element is backed by a data source over this bean, and MY_QNAME is always
                // its name.
                org.apache.axiom.om.OMDataSource dataSource =
                       new RPEServiceStubGetOutputResponseClosure(this, this, MY_QNAME, factory);
               return new org.apache.axiom.om.impl.llom.OMSourcedElementImpl(
               MY_QNAME,factory,dataSource);
            
       }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           serialize(parentQName,factory,xmlWriter,false);
         }

         /**
          * Writes <ns1:getOutputResponse>text</ns1:getOutputResponse>, with the prefix possibly
          * different.
          */
         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                
                //We can safely assume an element has only one type associated with it
                
                            java.lang.String namespace = "urn:com.ibm.rational.rpe.RPEService";
                            java.lang.String localName = "getOutputResponse";
                        
                            // The constant namespace is never empty, so the element is always
                            // qualified.
                            if (! namespace.equals("")) {
                                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                                if (prefix == null) {
                                    prefix = generatePrefix(namespace);

                                    xmlWriter.writeStartElement(prefix, localName, namespace);
                                    xmlWriter.writeNamespace(prefix, namespace);
                                    xmlWriter.setPrefix(prefix, namespace);

                                } else {
                                    xmlWriter.writeStartElement(namespace, localName);
                                }

                            } else {
                                xmlWriter.writeStartElement(localName);
                            }

                            // add the type details if this is used in a simple type
                               if (serializeType){
                                   java.lang.String namespacePrefix = registerPrefix(xmlWriter,"urn:com.ibm.rational.rpe.RPEService");
                                   if ((namespacePrefix != null) && (namespacePrefix.trim().length() > 0)){
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           namespacePrefix+":getOutputResponse",
                                           xmlWriter);
                                   } else {
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           "getOutputResponse",
                                           xmlWriter);
                                   }
                               }
                            
                                          // A null value fails serialization. An empty string is
                                          // written as an empty element.
                                          if (localGetOutputResponse==null){
                                            
                                                     throw new org.apache.axis2.databinding.ADBException("Value cannot be null !!");
                                                
                                         }else{
                                        
                                                       xmlWriter.writeCharacters(localGetOutputResponse);
                                            
                                         }
                                    
                            xmlWriter.writeEndElement();

                    

        }

         /**
          * Util method to write an attribute with the ns prefix
          */
          private void writeAttribute(java.lang.String prefix,java.lang.String namespace,java.lang.String attName,
                                      java.lang.String attValue,javax.xml.stream.XMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException{
              // The prefix passed in is declared only if the namespace is unbound.
              if (xmlWriter.getPrefix(namespace) == null) {
                       xmlWriter.writeNamespace(prefix, namespace);
                       xmlWriter.setPrefix(prefix, namespace);

              }

              xmlWriter.writeAttribute(namespace,attName,attValue);

         }

         /**
         * Register a namespace prefix
         */
         private java.lang.String registerPrefix(javax.xml.stream.XMLStreamWriter xmlWriter, java.lang.String namespace) throws javax.xml.stream.XMLStreamException {
                // Reuses the bound prefix, or declares a new one that does not shadow another
                // binding.
                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                if (prefix == null) {
                    prefix = generatePrefix(namespace);

                    // A prefix bound to any URI in scope is passed over for a unique one.
                    while (xmlWriter.getNamespaceContext().getNamespaceURI(prefix) != null) {
                        prefix = org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
                    }

                    xmlWriter.writeNamespace(prefix, namespace);
                    xmlWriter.setPrefix(prefix, namespace);
                }

                return prefix;
            }


  
        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                
                //We can safely assume an element has only one type associated with it
                 return new org.apache.axis2.databinding.utils.reader.ADBXMLStreamReaderImpl(MY_QNAME,
                            new java.lang.Object[]{
                            org.apache.axis2.databinding.utils.reader.ADBXMLStreamReader.ELEMENT_TEXT,
                            org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localGetOutputResponse)
                            },
                            null);

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        

        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static GetOutputResponse parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // Expects a getOutputResponse element in the service namespace. An element with any
            // other name throws ADBException.
            GetOutputResponse object =
                new GetOutputResponse();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Moves to the first start or end element.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                    
                // getElementText leaves the reader on the end tag, which ends the loop after one
                // value.
                while(!reader.isEndElement()) {
                    if (reader.isStartElement() ){
                
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService","getOutputResponse").equals(reader.getName())){
                                
                                    // The content must be text only, because a nested element
                                    // makes getElementText throw.
                                    java.lang.String content = reader.getElementText();
                                    
                                              object.setGetOutputResponse(
                                                    org.apache.axis2.databinding.utils.ConverterUtil.convertToString(content));
                                            
                              }  // End of if for expected property start element
                                
                             else{
                                        // A start element we are not expecting indicates an invalid parameter was passed
                                        throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                             }
                          
                             } else {
                                // Events that are not start elements are stepped over.
                                reader.next();
                             }  
                           }  // end of while loop
                        



            } catch (javax.xml.stream.XMLStreamException e) {
                // Stream errors are wrapped in a plain Exception for fromOM.
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
        /**
         * The request bean for getStatus, with one int value written as the element text.
         */
        public static class GetStatus
        implements org.apache.axis2.databinding.ADBBean{
        
                /**
                 * The name of the request element. "ns1" is only the preferred prefix.
                 */
                public static final javax.xml.namespace.QName MY_QNAME = new javax.xml.namespace.QName(
                "urn:com.ibm.rational.rpe.RPEService",
                "getStatus",
                "ns1");

            

        /**
         * The service namespace gets "ns1", and other namespaces get a BeanUtil unique prefix.
         */
        private static java.lang.String generatePrefix(java.lang.String namespace) {
            if(namespace.equals("urn:com.ibm.rational.rpe.RPEService")){
                return "ns1";
            }
            return org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
        }

        

                        /**
                        * field for GetStatus
                        */

                        
                                    protected int localGetStatus ;
                                

                           /**
                           * Auto generated getter method
                           * @return int
                           */
                           public  int getGetStatus(){
                               return localGetStatus;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param GetStatus
                               */
                               public void setGetStatus(int param){
                            
                                            this.localGetStatus=param;
                                    

                               }
                            

        /**
        *
        * @param parentQName
        * @param factory
        * @return org.apache.axiom.om.OMElement
        */
       public org.apache.axiom.om.OMElement getOMElement (
               final javax.xml.namespace.QName parentQName,
               final org.apache.axiom.om.OMFactory factory) throws org.apache.axis2.databinding.ADBException{


        
                // The element is backed by a data source over this bean, and MY_QNAME is always
                // its name.
                org.apache.axiom.om.OMDataSource dataSource =
                       new RPEServiceStubGetStatusClosure(this, this, MY_QNAME, factory);
               return new org.apache.axiom.om.impl.llom.OMSourcedElementImpl(
               MY_QNAME,factory,dataSource);
            
       }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           // Writes without an xsi:type attribute.
                           serialize(parentQName,factory,xmlWriter,false);
         }

         /**
          * Writes <ns1:getStatus>value</ns1:getStatus>, with the prefix possibly different.
          * serializeType adds an xsi:type of getStatus.
          */
         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                
                //We can safely assume an element has only one type associated with it
                
                            java.lang.String namespace = "urn:com.ibm.rational.rpe.RPEService";
                            java.lang.String localName = "getStatus";
                        
                            // The namespace is the non-empty service URI, so the element is always
                            // qualified.
                            if (! namespace.equals("")) {
                                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                                if (prefix == null) {
                                    prefix = generatePrefix(namespace);

                                    xmlWriter.writeStartElement(prefix, localName, namespace);
                                    xmlWriter.writeNamespace(prefix, namespace);
                                    xmlWriter.setPrefix(prefix, namespace);

                                } else {
                                    xmlWriter.writeStartElement(namespace, localName);
                                }

                            } else {
                                xmlWriter.writeStartElement(localName);
                            }

                            // add the type details if this is used in a simple type
                               if (serializeType){
                                   // The xsi:type value needs a prefix for the service namespace,
                                   // and one is declared if none exists yet.
                                   java.lang.String namespacePrefix = registerPrefix(xmlWriter,"urn:com.ibm.rational.rpe.RPEService");
                                   if ((namespacePrefix != null) && (namespacePrefix.trim().length() > 0)){
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           namespacePrefix+":getStatus",
                                           xmlWriter);
                                   } else {
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           "getStatus",
                                           xmlWriter);
                                   }
                               }
                            
                                               // Integer.MIN_VALUE stands for unset and is refused.
                                               // A value that was never set is sent as "0".
                                               if (localGetStatus==java.lang.Integer.MIN_VALUE) {
                                           
                                                         throw new org.apache.axis2.databinding.ADBException("property value cannot be null!!");
                                                      
                                               } else {
                                                    xmlWriter.writeCharacters(org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localGetStatus));
                                               }
                            
                            xmlWriter.writeEndElement();

                    

        }

         /**
          * Util method to write an attribute with the ns prefix
          */
          private void writeAttribute(java.lang.String prefix,java.lang.String namespace,java.lang.String attName,
                                      java.lang.String attValue,javax.xml.stream.XMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException{
              // The prefix passed in is declared only when the namespace has none.
              if (xmlWriter.getPrefix(namespace) == null) {
                       xmlWriter.writeNamespace(prefix, namespace);
                       xmlWriter.setPrefix(prefix, namespace);

              }

              xmlWriter.writeAttribute(namespace,attName,attValue);

         }

         /**
         * Register a namespace prefix
         */
         private java.lang.String registerPrefix(javax.xml.stream.XMLStreamWriter xmlWriter, java.lang.String namespace) throws javax.xml.stream.XMLStreamException {
                // Reuses a bound prefix, or picks one that is unbound in scope and declares it.
                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                if (prefix == null) {
                    prefix = generatePrefix(namespace);

                    // A prefix already in use is replaced by a unique one.
                    while (xmlWriter.getNamespaceContext().getNamespaceURI(prefix) != null) {
                        prefix = org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
                    }

                    xmlWriter.writeNamespace(prefix, namespace);
                    xmlWriter.setPrefix(prefix, namespace);
                }

                return prefix;
            }


  
        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                
                //We can safely assume an element has only one type associated with it
                 return new org.apache.axis2.databinding.utils.reader.ADBXMLStreamReaderImpl(MY_QNAME,
                            new java.lang.Object[]{
                            org.apache.axis2.databinding.utils.reader.ADBXMLStreamReader.ELEMENT_TEXT,
                            org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localGetStatus)
                            },
                            null);

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        

        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static GetStatus parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // Expects a getStatus element in the service namespace, and rejects any other element.
            GetStatus object =
                new GetStatus();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Moves to the first start or end element.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                    
                // getElementText leaves the reader on the end tag, which ends the loop after one
                // value.
                while(!reader.isEndElement()) {
                    if (reader.isStartElement() ){
                
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService","getStatus").equals(reader.getName())){
                                
                                    // Text that is not an int fails in convertToInt below.
                                    java.lang.String content = reader.getElementText();
                                    
                                              object.setGetStatus(
                                                    org.apache.axis2.databinding.utils.ConverterUtil.convertToInt(content));
                                            
                              }  // End of if for expected property start element
                                
                             else{
                                        // A start element we are not expecting indicates an invalid parameter was passed
                                        throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                             }
                          
                             } else {
                                // Events that are not start elements are stepped over.
                                reader.next();
                             }  
                           }  // end of while loop
                        



            } catch (javax.xml.stream.XMLStreamException e) {
                // Stream errors are wrapped in a plain Exception for fromOM.
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
        /**
         * The response bean for stopReport, carrying a single boolean.
         */
        public static class StopReportResponse
        implements org.apache.axis2.databinding.ADBBean{
        
                /**
                 * The name of the response element, which parse matches on namespace and local
                 * part.
                 */
                public static final javax.xml.namespace.QName MY_QNAME = new javax.xml.namespace.QName(
                "urn:com.ibm.rational.rpe.RPEService",
                "stopReportResponse",
                "ns1");

            

        /**
         * The service namespace gets "ns1", and other namespaces get a BeanUtil unique prefix.
         */
        private static java.lang.String generatePrefix(java.lang.String namespace) {
            if(namespace.equals("urn:com.ibm.rational.rpe.RPEService")){
                return "ns1";
            }
            return org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
        }

        

                        /**
                        * field for StopReportResponse
                        */

                        
                                    protected boolean localStopReportResponse ;
                                

                            /**
                               * Auto generated setter method
                               * @param param StopReportResponse
                               */
                               public void setStopReportResponse(boolean param){
                            
                                            this.localStopReportResponse=param;
                                    

                               }
                            

        /**
        *
        * @param parentQName
        * @param factory
        * @return org.apache.axiom.om.OMElement
        */
       public org.apache.axiom.om.OMElement getOMElement (
               final javax.xml.namespace.QName parentQName,
               final org.apache.axiom.om.OMFactory factory) throws org.apache.axis2.databinding.ADBException{


        
                // The element is backed by a data source over this bean, and MY_QNAME is always
                // its name.
                org.apache.axiom.om.OMDataSource dataSource =
                       new RPEServiceStubStopReportResponseClosure(this, this, MY_QNAME, factory);
               return new org.apache.axiom.om.impl.llom.OMSourcedElementImpl(
               MY_QNAME,factory,dataSource);
            
       }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           serialize(parentQName,factory,xmlWriter,false);
         }

         /**
          * Writes <ns1:stopReportResponse>true</ns1:stopReportResponse> or the false form, with
          * the prefix possibly different.
          */
         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                
                //We can safely assume an element has only one type associated with it
                
                            java.lang.String namespace = "urn:com.ibm.rational.rpe.RPEService";
                            java.lang.String localName = "stopReportResponse";
                        
                            // The constant namespace is never empty, so the element is always
                            // qualified.
                            if (! namespace.equals("")) {
                                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                                if (prefix == null) {
                                    prefix = generatePrefix(namespace);

                                    xmlWriter.writeStartElement(prefix, localName, namespace);
                                    xmlWriter.writeNamespace(prefix, namespace);
                                    xmlWriter.setPrefix(prefix, namespace);

                                } else {
                                    xmlWriter.writeStartElement(namespace, localName);
                                }

                            } else {
                                xmlWriter.writeStartElement(localName);
                            }

                            // add the type details if this is used in a simple type
                               if (serializeType){
                                   // Declares a prefix for the service namespace if needed, for
                                   // use in the xsi:type value.
                                   java.lang.String namespacePrefix = registerPrefix(xmlWriter,"urn:com.ibm.rational.rpe.RPEService");
                                   if ((namespacePrefix != null) && (namespacePrefix.trim().length() > 0)){
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           namespacePrefix+":stopReportResponse",
                                           xmlWriter);
                                   } else {
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           "stopReportResponse",
                                           xmlWriter);
                                   }
                               }
                            
                                               // A boolean has no unset marker, so the value is
                                               // always written. ConverterUtil turns it into "true"
                                               // or "false".
                                               if (false) {
                                           
                                                         throw new org.apache.axis2.databinding.ADBException("property value cannot be null!!");
                                                      
                                               } else {
                                                    xmlWriter.writeCharacters(org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localStopReportResponse));
                                               }
                            
                            xmlWriter.writeEndElement();

                    

        }

         /**
          * Util method to write an attribute with the ns prefix
          */
          private void writeAttribute(java.lang.String prefix,java.lang.String namespace,java.lang.String attName,
                                      java.lang.String attValue,javax.xml.stream.XMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException{
              // The prefix passed in is declared only when the namespace is unbound.
              if (xmlWriter.getPrefix(namespace) == null) {
                       xmlWriter.writeNamespace(prefix, namespace);
                       xmlWriter.setPrefix(prefix, namespace);

              }

              xmlWriter.writeAttribute(namespace,attName,attValue);

         }

         /**
         * Register a namespace prefix
         */
         private java.lang.String registerPrefix(javax.xml.stream.XMLStreamWriter xmlWriter, java.lang.String namespace) throws javax.xml.stream.XMLStreamException {
                // Reuses the bound prefix, or declares a new one that does not shadow an existing
                // binding.
                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                if (prefix == null) {
                    prefix = generatePrefix(namespace);

                    while (xmlWriter.getNamespaceContext().getNamespaceURI(prefix) != null) {
                        prefix = org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
                    }

                    xmlWriter.writeNamespace(prefix, namespace);
                    xmlWriter.setPrefix(prefix, namespace);
                }

                return prefix;
            }


  
        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                
                //We can safely assume an element has only one type associated with it
                 return new org.apache.axis2.databinding.utils.reader.ADBXMLStreamReaderImpl(MY_QNAME,
                            new java.lang.Object[]{
                            org.apache.axis2.databinding.utils.reader.ADBXMLStreamReader.ELEMENT_TEXT,
                            org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localStopReportResponse)
                            },
                            null);

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        

        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static StopReportResponse parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // Expects a stopReportResponse element in the service namespace. Any other element
            // throws ADBException.
            StopReportResponse object =
                new StopReportResponse();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Moves to the first start or end element.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                    
                // getElementText leaves the reader on the end tag, which ends the loop after one
                // value.
                while(!reader.isEndElement()) {
                    if (reader.isStartElement() ){
                
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService","stopReportResponse").equals(reader.getName())){
                                
                                    // The content must be plain text, because nested elements make
                                    // getElementText throw.
                                    java.lang.String content = reader.getElementText();
                                    
                                              // The text is turned into a boolean by
                                              // ConverterUtil.convertToBoolean.
                                              object.setStopReportResponse(
                                                    org.apache.axis2.databinding.utils.ConverterUtil.convertToBoolean(content));
                                            
                              }  // End of if for expected property start element
                                
                             else{
                                        // A start element we are not expecting indicates an invalid parameter was passed
                                        throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                             }
                          
                             } else {
                                // Events that are not start elements are stepped over.
                                reader.next();
                             }  
                           }  // end of while loop
                        



            } catch (javax.xml.stream.XMLStreamException e) {
                // Stream errors are wrapped in a plain Exception for fromOM.
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
        /**
         * Holds binary content as a DataHandler, plus an optional contentType attribute in the
         * xmlmime namespace. The element name always comes from the caller's QName.
         */
        public static class Base64Binary
        implements org.apache.axis2.databinding.ADBBean{
        /* This type was generated from the piece of schema that had
                name = base64Binary
                Namespace URI = http://www.w3.org/2005/05/xmlmime
                Namespace Prefix = ns2
                */
            

        private static java.lang.String generatePrefix(java.lang.String namespace) {
            // The xmlmime namespace gets "ns2", and other namespaces get a BeanUtil unique prefix.
            if(namespace.equals("http://www.w3.org/2005/05/xmlmime")){
                return "ns2";
            }
            return org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
        }

        

                        /**
                        * field for Base64Binary
                        */

                        
                                    protected javax.activation.DataHandler localBase64Binary ;
                                

                           /**
                           * Auto generated getter method
                           * @return javax.activation.DataHandler
                           */
                           public  javax.activation.DataHandler getBase64Binary(){
                               return localBase64Binary;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param Base64Binary
                               */
                               public void setBase64Binary(javax.activation.DataHandler param){
                            
                                            this.localBase64Binary=param;
                                    

                               }
                            

                        /**
                        * field for ContentType
                        * This was an Attribute!
                        */

                        
                                    protected ContentType_type0 localContentType ;
                                

                            /**
                               * Auto generated setter method
                               * @param param ContentType
                               */
                               public void setContentType(ContentType_type0 param){
                            
                                            this.localContentType=param;
                                    

                               }
                            

     /**
     * isReaderMTOMAware
     * @return true if the reader supports MTOM
     */
   public static boolean isReaderMTOMAware(javax.xml.stream.XMLStreamReader reader) {
        // A reader counts as MTOM aware only when it reports IS_DATA_HANDLERS_AWARE as
        // Boolean.TRUE. A missing property, which returns null, counts as false.
        boolean isReaderMTOMAware = false;
        
        try{
          // Boolean.TRUE.equals also handles a null property value without an extra check.
          isReaderMTOMAware = java.lang.Boolean.TRUE.equals(reader.getProperty(org.apache.axiom.om.OMConstants.IS_DATA_HANDLERS_AWARE));
        }catch(java.lang.IllegalArgumentException e){
          // A reader that rejects the property name with IllegalArgumentException is treated as
          // not MTOM aware.
          isReaderMTOMAware = false;
        }
        return isReaderMTOMAware;
   }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           serialize(parentQName,factory,xmlWriter,false);
         }

         /**
          * The outer element is named by parentQName. AttachmentType passes an unqualified
          * binaryData.
          */
         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                


                java.lang.String prefix = null;
                java.lang.String namespace = null;
                

                    prefix = parentQName.getPrefix();
                    namespace = parentQName.getNamespaceURI();

                    // A null or blank namespace writes the element unqualified.
                    if ((namespace != null) && (namespace.trim().length() > 0)) {
                        java.lang.String writerPrefix = xmlWriter.getPrefix(namespace);
                        if (writerPrefix != null) {
                            xmlWriter.writeStartElement(namespace, parentQName.getLocalPart());
                        } else {
                            // Only a null prefix is replaced by generatePrefix.
                            if (prefix == null) {
                                prefix = generatePrefix(namespace);
                            }

                            xmlWriter.writeStartElement(prefix, parentQName.getLocalPart(), namespace);
                            xmlWriter.writeNamespace(prefix, namespace);
                            xmlWriter.setPrefix(prefix, namespace);
                        }
                    } else {
                        xmlWriter.writeStartElement(parentQName.getLocalPart());
                    }
                
                  // The xsi:type names base64Binary in the xmlmime namespace.
                  if (serializeType){
               

                   java.lang.String namespacePrefix = registerPrefix(xmlWriter,"http://www.w3.org/2005/05/xmlmime");
                   if ((namespacePrefix != null) && (namespacePrefix.trim().length() > 0)){
                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                           namespacePrefix+":base64Binary",
                           xmlWriter);
                   } else {
                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                           "base64Binary",
                           xmlWriter);
                   }

               
                   }
               
                                    
                                    // The contentType attribute is written only when set. The
                                    // four-argument writeAttribute registers a prefix for the
                                    // xmlmime namespace first, "ns2" unless that prefix is taken.
                                    if (localContentType != null){
                                        writeAttribute("http://www.w3.org/2005/05/xmlmime",
                                           "contentType",
                                           localContentType.toString(), xmlWriter);
                                    }
                                    
                                        
                                    // A null DataHandler leaves the element empty.
                                    if (localBase64Binary!=null)
                                    {
                                       // writeDataHandler lets the writer decide how the binary
                                       // data is emitted, as inline text or as an attachment.
                                       xmlWriter.writeDataHandler(localBase64Binary);
                                    }
                                 
                    xmlWriter.writeEndElement();
               

        }

         /**
          * Util method to write an attribute with the ns prefix
          */
          private void writeAttribute(java.lang.String prefix,java.lang.String namespace,java.lang.String attName,
                                      java.lang.String attValue,javax.xml.stream.XMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException{
              // The prefix passed in is declared only when the namespace has none bound.
              if (xmlWriter.getPrefix(namespace) == null) {
                       xmlWriter.writeNamespace(prefix, namespace);
                       xmlWriter.setPrefix(prefix, namespace);

              }

              xmlWriter.writeAttribute(namespace,attName,attValue);

         }

        /**
          * Util method to write an attribute without the ns prefix
          */
          private void writeAttribute(java.lang.String namespace,java.lang.String attName,
                                      java.lang.String attValue,javax.xml.stream.XMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException{
                // An empty namespace gives a plain attribute. Otherwise a prefix is registered
                // first so the namespaced attribute has a binding.
                if (namespace.equals(""))
              {
                  xmlWriter.writeAttribute(attName,attValue);
              }
              else
              {
                  registerPrefix(xmlWriter, namespace);
                  xmlWriter.writeAttribute(namespace,attName,attValue);
              }
          }


         /**
         * Register a namespace prefix
         */
         private java.lang.String registerPrefix(javax.xml.stream.XMLStreamWriter xmlWriter, java.lang.String namespace) throws javax.xml.stream.XMLStreamException {
                // Reuses the bound prefix, or declares one that is not already in use in scope.
                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                if (prefix == null) {
                    prefix = generatePrefix(namespace);

                    // A prefix already bound to any URI is replaced by a unique one.
                    while (xmlWriter.getNamespaceContext().getNamespaceURI(prefix) != null) {
                        prefix = org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
                    }

                    xmlWriter.writeNamespace(prefix, namespace);
                    xmlWriter.setPrefix(prefix, namespace);
                }

                return prefix;
            }


  
        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                 java.util.ArrayList elementList = new java.util.ArrayList();
                 java.util.ArrayList attribList = new java.util.ArrayList();

                
                                      // The element content is the DataHandler itself, listed
                                      // after the ELEMENT_TEXT marker rather than as base64 text.
                                      elementList.add(org.apache.axis2.databinding.utils.reader.ADBXMLStreamReader.ELEMENT_TEXT);
                                
                            elementList.add(localBase64Binary);
                        
                            // The contentType attribute is listed as a QName followed by its
                            // value.
                            attribList.add(
                            new javax.xml.namespace.QName("http://www.w3.org/2005/05/xmlmime","contentType"));
                            
                                      attribList.add(localContentType.toString());
                                

                // The element is named by qName, and the attributes are listed in name, value
                // pairs.
                return new org.apache.axis2.databinding.utils.reader.ADBXMLStreamReaderImpl(qName, elementList.toArray(), attribList.toArray());
            
            

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        
        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static Base64Binary parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // Reads the contentType attribute first, then the binary content in any of three
            // forms: a DataHandler from an MTOM-aware reader, an xop:Include reference, or inline
            // base64 text.
            Base64Binary object =
                new Base64Binary();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Moves to the start element whose content is the binary data.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                
                // An xsi:type naming another type hands the parse to ExtensionMapper.
                // "ns2:base64Binary" or "base64Binary" stays here.
                if (reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance","type")!=null){
                  java.lang.String fullTypeName = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance",
                        "type");
                  if (fullTypeName!=null){
                    java.lang.String nsPrefix = null;
                    if (fullTypeName.indexOf(":") > -1){
                        nsPrefix = fullTypeName.substring(0,fullTypeName.indexOf(":"));
                    }
                    nsPrefix = nsPrefix==null?"":nsPrefix;

                    java.lang.String type = fullTypeName.substring(fullTypeName.indexOf(":")+1);
                    
                            // Only the local part is compared, so any prefix in front of
                            // base64Binary is accepted.
                            if (!"base64Binary".equals(type)){
                                //find namespace for the prefix
                                java.lang.String nsUri = reader.getNamespaceContext().getNamespaceURI(nsPrefix);
                                // The mapped object must be a Base64Binary, or the cast throws
                                // ClassCastException.
                                return (Base64Binary)ExtensionMapper.getTypeObject(
                                     nsUri,type,reader);
                              }
                        

                  }
                

                }

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                 
                    // handle attribute "contentType"
                    java.lang.String tempAttribContentType =
                        
                                reader.getAttributeValue("http://www.w3.org/2005/05/xmlmime","contentType");
                            
                   // The attribute is read here because attributes are only available while the
                   // reader is still on the start element. It is optional, and an absent attribute
                   // leaves localContentType null.
                   if (tempAttribContentType!=null){
                         java.lang.String content = tempAttribContentType;
                        
                                                  // The value goes through the ContentType_type0
                                                  // setter, so a contentType shorter than 3 characters
                                                  // makes parsing throw RuntimeException.
                                                  object.setContentType(
                                                        ContentType_type0.Factory.fromString(reader,tempAttribContentType));
                                            
                    } else {
                       
                    }
                    handledAttributes.add("contentType");
                       
                // Runs until this element's end tag. On the first pass the reader is still on the
                // element's own start tag, which matches none of the cases and is only stepped
                // past.
                while(!reader.isEndElement()) {
                    if (reader.isStartElement()  || reader.hasText()){
                
                                    if (reader.isStartElement()  || reader.hasText()){
                                
                                    // An MTOM-aware reader positioned on binary content supplies
                                    // the DataHandler directly through a reader property.
                                    if (isReaderMTOMAware(reader)
                                            &&
                                            java.lang.Boolean.TRUE.equals(reader.getProperty(org.apache.axiom.om.OMConstants.IS_BINARY)))
                                    {
                                        //MTOM aware reader - get the datahandler directly and put it in the object
                                        object.setBase64Binary(
                                                (javax.activation.DataHandler) reader.getProperty(org.apache.axiom.om.OMConstants.DATA_HANDLER));
                                    } else {
                                        // An xop:Include child refers to an attachment by content
                                        // ID.
                                        if (reader.getEventType() == javax.xml.stream.XMLStreamConstants.START_ELEMENT && reader.getName().equals(new javax.xml.namespace.QName(org.apache.axiom.om.impl.MTOMConstants.XOP_NAMESPACE_URI, org.apache.axiom.om.impl.MTOMConstants.XOP_INCLUDE)))
                                        {
                                            java.lang.String id = org.apache.axiom.om.util.ElementHelper.getContentID(reader, "UTF-8");
                                            // Resolving the ID requires the reader to be an
                                            // OMStAXWrapper whose builder is an
                                            // MTOMStAXSOAPModelBuilder. Any other reader fails
                                            // these casts with ClassCastException.
                                            object.setBase64Binary(((org.apache.axiom.soap.impl.builder.MTOMStAXSOAPModelBuilder) ((org.apache.axiom.om.impl.llom.OMStAXWrapper) reader).getBuilder()).getDataHandler(id));
                                            // Moves onto the xop:Include end tag. The next() below
                                            // then leaves it, so the loop does not stop on that
                                            // inner end tag.
                                            reader.next();
                                            
                                        } else if(reader.hasText()) {
                                            //Do the usual conversion
                                            java.lang.String content = reader.getText();
                                            // Inline base64 text is decoded into a DataHandler.
                                            // Each text event replaces the previous value.
                                            object.setBase64Binary(
                                                    org.apache.axis2.databinding.utils.ConverterUtil.convertToBase64Binary(content));
                                            
                                        }
                                    }

                                      
                                        // Advances after every handled event, so the loop ends on
                                        // this element's end tag.
                                        reader.next();
                                    
                              }  // End of if for expected property start element
                                
                             else{
                                        // A start element we are not expecting indicates an invalid parameter was passed
                                        throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                             }
                          
                             } else {
                                // Events that are neither start elements nor text are stepped
                                // over.
                                reader.next();
                             }  
                           }  // end of while loop
                        



            } catch (javax.xml.stream.XMLStreamException e) {
                // Stream errors are wrapped in a plain Exception for fromOM.
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
        /**
         * A string type used for the xmlmime contentType attribute. Values shorter than 3
         * characters are refused.
         */
        public static class ContentType_type0
        implements org.apache.axis2.databinding.ADBBean{
        
                /**
                 * This QName is used only by getPullParser. serialize takes its element name from
                 * parentQName.
                 */
                public static final javax.xml.namespace.QName MY_QNAME = new javax.xml.namespace.QName(
                "http://www.w3.org/2005/05/xmlmime",
                "contentType_type0",
                "ns2");

            

        private static java.lang.String generatePrefix(java.lang.String namespace) {
            // The xmlmime namespace gets "ns2", and other namespaces get a BeanUtil unique prefix.
            if(namespace.equals("http://www.w3.org/2005/05/xmlmime")){
                return "ns2";
            }
            return org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
        }

        

                        /**
                        * field for ContentType_type0
                        */

                        
                                    protected java.lang.String localContentType_type0 ;
                                

                            /**
                               * Auto generated setter method
                               * @param param ContentType_type0
                               */
                               public void setContentType_type0(java.lang.String param){
                            
                                            // Values shorter than 3 characters throw a bare
                                            // RuntimeException. For example, "ab" is rejected and
                                            // "a/b" is stored.
                                            if (  (3 <= java.lang.String.valueOf(param).length()) ) {
                                                this.localContentType_type0=param;
                                            }
                                            else {
                                                throw new java.lang.RuntimeException();
                                            }
                                        

                               }
                            

                            /**
                             * Returns the stored value unchanged. Base64Binary uses it as the
                             * contentType attribute value.
                             */
                            public java.lang.String toString(){
                                
                                        return localContentType_type0.toString();
                                    
                            }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           serialize(parentQName,factory,xmlWriter,false);
         }

         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                
                //We can safely assume an element has only one type associated with it
                
                            java.lang.String namespace = parentQName.getNamespaceURI();
                            // The element name and namespace come from parentQName, so this type
                            // can be written under any name.
                            java.lang.String localName = parentQName.getLocalPart();
                        
                            // An empty namespace in parentQName gives an unqualified element.
                            if (! namespace.equals("")) {
                                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                                if (prefix == null) {
                                    prefix = generatePrefix(namespace);

                                    xmlWriter.writeStartElement(prefix, localName, namespace);
                                    xmlWriter.writeNamespace(prefix, namespace);
                                    xmlWriter.setPrefix(prefix, namespace);

                                } else {
                                    xmlWriter.writeStartElement(namespace, localName);
                                }

                            } else {
                                xmlWriter.writeStartElement(localName);
                            }

                            // add the type details if this is used in a simple type
                               if (serializeType){
                                   // The xsi:type names contentType_type0 in the xmlmime
                                   // namespace.
                                   java.lang.String namespacePrefix = registerPrefix(xmlWriter,"http://www.w3.org/2005/05/xmlmime");
                                   if ((namespacePrefix != null) && (namespacePrefix.trim().length() > 0)){
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           namespacePrefix+":contentType_type0",
                                           xmlWriter);
                                   } else {
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           "contentType_type0",
                                           xmlWriter);
                                   }
                               }
                            
                                          // A null value fails serialization instead of writing an
                                          // empty element.
                                          if (localContentType_type0==null){
                                            
                                                     throw new org.apache.axis2.databinding.ADBException("Value cannot be null !!");
                                                
                                         }else{
                                        
                                                       xmlWriter.writeCharacters(localContentType_type0);
                                            
                                         }
                                    
                            xmlWriter.writeEndElement();

                    

        }

         /**
          * Util method to write an attribute with the ns prefix
          */
          private void writeAttribute(java.lang.String prefix,java.lang.String namespace,java.lang.String attName,
                                      java.lang.String attValue,javax.xml.stream.XMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException{
              // The prefix passed in is declared only when the namespace is unbound.
              if (xmlWriter.getPrefix(namespace) == null) {
                       xmlWriter.writeNamespace(prefix, namespace);
                       xmlWriter.setPrefix(prefix, namespace);

              }

              xmlWriter.writeAttribute(namespace,attName,attValue);

         }

         /**
         * Register a namespace prefix
         */
         private java.lang.String registerPrefix(javax.xml.stream.XMLStreamWriter xmlWriter, java.lang.String namespace) throws javax.xml.stream.XMLStreamException {
                // Reuses the bound prefix, or declares a new one that does not shadow another
                // binding.
                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                if (prefix == null) {
                    prefix = generatePrefix(namespace);

                    while (xmlWriter.getNamespaceContext().getNamespaceURI(prefix) != null) {
                        prefix = org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
                    }

                    xmlWriter.writeNamespace(prefix, namespace);
                    xmlWriter.setPrefix(prefix, namespace);
                }

                return prefix;
            }


  
        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                
                //We can safely assume an element has only one type associated with it
                 return new org.apache.axis2.databinding.utils.reader.ADBXMLStreamReaderImpl(MY_QNAME,
                            new java.lang.Object[]{
                            org.apache.axis2.databinding.utils.reader.ADBXMLStreamReader.ELEMENT_TEXT,
                            org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localContentType_type0)
                            },
                            null);

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        
                /**
                 * Goes through the setter, so the length rule applies to parsed values too.
                 */
                public static ContentType_type0 fromString(java.lang.String value,
                                                    java.lang.String namespaceURI){
                    ContentType_type0 returnValue = new  ContentType_type0();
                    
                            returnValue.setContentType_type0(
                                org.apache.axis2.databinding.utils.ConverterUtil.convertToString(value));
                        

                    return returnValue;
                }

                public static ContentType_type0 fromString(javax.xml.stream.XMLStreamReader xmlStreamReader,
                                                                    java.lang.String content) {
                    // Text before the first colon is resolved as a prefix in the reader's
                    // namespace context. A value such as "text/xml" has no colon and takes the ""
                    // branch.
                    if (content.indexOf(":") > -1){
                        java.lang.String prefix = content.substring(0,content.indexOf(":"));
                        java.lang.String namespaceUri = xmlStreamReader.getNamespaceContext().getNamespaceURI(prefix);
                        return ContentType_type0.Factory.fromString(content,namespaceUri);
                    } else {
                       return ContentType_type0.Factory.fromString(content,"");
                    }
                }

            

        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static ContentType_type0 parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // Reads the text of the current element and applies the 3-character minimum through
            // the setter.
            ContentType_type0 object =
                new ContentType_type0();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Moves to the first start or end element.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                    
                // getElementText leaves the reader on the end tag, which ends the loop after one
                // value.
                while(!reader.isEndElement()) {
                    if (reader.isStartElement()  || reader.hasText()){
                
                                    if (reader.isStartElement()  || reader.hasText()){
                                
                                    java.lang.String content = reader.getElementText();
                                    
                                              object.setContentType_type0(
                                                    org.apache.axis2.databinding.utils.ConverterUtil.convertToString(content));
                                            
                              }  // End of if for expected property start element
                                
                             else{
                                        // A start element we are not expecting indicates an invalid parameter was passed
                                        throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                             }
                          
                             } else {
                                // Events that are neither start elements nor text are stepped
                                // over.
                                reader.next();
                             }  
                           }  // end of while loop
                        



            } catch (javax.xml.stream.XMLStreamException e) {
                // Stream errors are wrapped in a plain Exception for fromOM.
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
        /**
         * The response bean for runReportFile, whose value is the text of the
         * runReportFileResponse element.
         */
        public static class RunReportFileResponse
        implements org.apache.axis2.databinding.ADBBean{
        
                /**
                 * The name of the response element. A reply under another name throws ADBException
                 * in parse.
                 */
                public static final javax.xml.namespace.QName MY_QNAME = new javax.xml.namespace.QName(
                "urn:com.ibm.rational.rpe.RPEService",
                "runReportFileResponse",
                "ns1");

            

        /**
         * The service namespace gets "ns1", and other namespaces get a BeanUtil unique prefix.
         */
        private static java.lang.String generatePrefix(java.lang.String namespace) {
            if(namespace.equals("urn:com.ibm.rational.rpe.RPEService")){
                return "ns1";
            }
            return org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
        }

        

                        /**
                        * field for RunReportFileResponse
                        */

                        
                                    protected java.lang.String localRunReportFileResponse ;
                                

                           /**
                           * Auto generated getter method
                           * @return java.lang.String
                           */
                           public  java.lang.String getRunReportFileResponse(){
                               return localRunReportFileResponse;
                           }

                           
                        
                            /**
                               * Auto generated setter method
                               * @param param RunReportFileResponse
                               */
                               public void setRunReportFileResponse(java.lang.String param){
                            
                                            this.localRunReportFileResponse=param;
                                    

                               }
                            

        /**
        *
        * @param parentQName
        * @param factory
        * @return org.apache.axiom.om.OMElement
        */
       public org.apache.axiom.om.OMElement getOMElement (
               final javax.xml.namespace.QName parentQName,
               final org.apache.axiom.om.OMFactory factory) throws org.apache.axis2.databinding.ADBException{


        
                // The element is backed by a data source over this bean, and MY_QNAME is always
                // its name.
                org.apache.axiom.om.OMDataSource dataSource =
                       new RPEServiceStubRunReportFileResponseClosure(this, this, MY_QNAME, factory);
               return new org.apache.axiom.om.impl.llom.OMSourcedElementImpl(
               MY_QNAME,factory,dataSource);
            
       }

         public void serialize(final javax.xml.namespace.QName parentQName,
                                       final org.apache.axiom.om.OMFactory factory,
                                       org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter)
                                throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
                           serialize(parentQName,factory,xmlWriter,false);
         }

         /**
          * Writes <ns1:runReportFileResponse>text</ns1:runReportFileResponse>, with the prefix
          * possibly different.
          */
         public void serialize(final javax.xml.namespace.QName parentQName,
                               final org.apache.axiom.om.OMFactory factory,
                               org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter,
                               boolean serializeType)
            throws javax.xml.stream.XMLStreamException, org.apache.axis2.databinding.ADBException{
            
                
                //We can safely assume an element has only one type associated with it
                
                            java.lang.String namespace = "urn:com.ibm.rational.rpe.RPEService";
                            java.lang.String localName = "runReportFileResponse";
                        
                            // The constant namespace is never empty, so the element is always
                            // qualified.
                            if (! namespace.equals("")) {
                                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                                if (prefix == null) {
                                    prefix = generatePrefix(namespace);

                                    xmlWriter.writeStartElement(prefix, localName, namespace);
                                    xmlWriter.writeNamespace(prefix, namespace);
                                    xmlWriter.setPrefix(prefix, namespace);

                                } else {
                                    xmlWriter.writeStartElement(namespace, localName);
                                }

                            } else {
                                xmlWriter.writeStartElement(localName);
                            }

                            // add the type details if this is used in a simple type
                               if (serializeType){
                                   // Declares a prefix for the service namespace if needed, for
                                   // use in the xsi:type value.
                                   java.lang.String namespacePrefix = registerPrefix(xmlWriter,"urn:com.ibm.rational.rpe.RPEService");
                                   if ((namespacePrefix != null) && (namespacePrefix.trim().length() > 0)){
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           namespacePrefix+":runReportFileResponse",
                                           xmlWriter);
                                   } else {
                                       writeAttribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",
                                           "runReportFileResponse",
                                           xmlWriter);
                                   }
                               }
                            
                                          // A null value fails serialization. An empty string
                                          // gives an empty element.
                                          if (localRunReportFileResponse==null){
                                            
                                                     throw new org.apache.axis2.databinding.ADBException("Value cannot be null !!");
                                                
                                         }else{
                                        
                                                       xmlWriter.writeCharacters(localRunReportFileResponse);
                                            
                                         }
                                    
                            xmlWriter.writeEndElement();

                    

        }

         /**
          * Util method to write an attribute with the ns prefix
          */
          private void writeAttribute(java.lang.String prefix,java.lang.String namespace,java.lang.String attName,
                                      java.lang.String attValue,javax.xml.stream.XMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException{
              // The prefix passed in is declared only when the namespace has none bound.
              if (xmlWriter.getPrefix(namespace) == null) {
                       xmlWriter.writeNamespace(prefix, namespace);
                       xmlWriter.setPrefix(prefix, namespace);

              }

              xmlWriter.writeAttribute(namespace,attName,attValue);

         }

         /**
         * Register a namespace prefix
         */
         private java.lang.String registerPrefix(javax.xml.stream.XMLStreamWriter xmlWriter, java.lang.String namespace) throws javax.xml.stream.XMLStreamException {
                // Reuses the bound prefix, or declares a new one that is not yet in use in scope.
                java.lang.String prefix = xmlWriter.getPrefix(namespace);

                if (prefix == null) {
                    prefix = generatePrefix(namespace);

                    while (xmlWriter.getNamespaceContext().getNamespaceURI(prefix) != null) {
                        prefix = org.apache.axis2.databinding.utils.BeanUtil.getUniquePrefix();
                    }

                    xmlWriter.writeNamespace(prefix, namespace);
                    xmlWriter.setPrefix(prefix, namespace);
                }

                return prefix;
            }


  
        /**
        * databinding method to get an XML representation of this object
        *
        */
        public javax.xml.stream.XMLStreamReader getPullParser(javax.xml.namespace.QName qName)
                    throws org.apache.axis2.databinding.ADBException{


        
                
                //We can safely assume an element has only one type associated with it
                 return new org.apache.axis2.databinding.utils.reader.ADBXMLStreamReaderImpl(MY_QNAME,
                            new java.lang.Object[]{
                            org.apache.axis2.databinding.utils.reader.ADBXMLStreamReader.ELEMENT_TEXT,
                            org.apache.axis2.databinding.utils.ConverterUtil.convertToString(localRunReportFileResponse)
                            },
                            null);

        }

  

     /**
      *  Factory class that keeps the parse method
      */
    public static class Factory{

        
        

        /**
        * static method to create the object
        * Precondition:  If this object is an element, the current or next start element starts this object and any intervening reader events are ignorable
        *                If this object is not an element, it is a complex type and the reader is at the event just after the outer start element
        * Postcondition: If this object is an element, the reader is positioned at its end element
        *                If this object is a complex type, the reader is positioned at the end element of its outer element
        */
        public static RunReportFileResponse parse(javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception{
            // Expects a runReportFileResponse element in the service namespace, and rejects any
            // other element.
            RunReportFileResponse object =
                new RunReportFileResponse();

            int event;
            java.lang.String nillableValue = null;
            java.lang.String prefix ="";
            java.lang.String namespaceuri ="";
            try {
                
                // Moves to the first start or end element.
                while (!reader.isStartElement() && !reader.isEndElement())
                    reader.next();

                

                
                // Note all attributes that were handled. Used to differ normal attributes
                // from anyAttributes.
                java.util.Vector handledAttributes = new java.util.Vector();
                

                    
                // getElementText leaves the reader on the end tag, which ends the loop after one
                // value.
                while(!reader.isEndElement()) {
                    if (reader.isStartElement() ){
                
                                    if (reader.isStartElement() && new javax.xml.namespace.QName("urn:com.ibm.rational.rpe.RPEService","runReportFileResponse").equals(reader.getName())){
                                
                                    // The content must be text only, because a nested element
                                    // makes getElementText throw.
                                    java.lang.String content = reader.getElementText();
                                    
                                              object.setRunReportFileResponse(
                                                    org.apache.axis2.databinding.utils.ConverterUtil.convertToString(content));
                                            
                              }  // End of if for expected property start element
                                
                             else{
                                        // A start element we are not expecting indicates an invalid parameter was passed
                                        throw new org.apache.axis2.databinding.ADBException("Unexpected subelement " + reader.getLocalName());
                             }
                          
                             } else {
                                // Events that are not start elements are stepped over.
                                reader.next();
                             }  
                           }  // end of while loop
                        



            } catch (javax.xml.stream.XMLStreamException e) {
                // Stream errors are wrapped in a plain Exception for fromOM.
                throw new java.lang.Exception(e);
            }

            return object;
        }

        }//end of factory class

        

        }
           
          
                                        /**
                                         * Puts the request bean into a new default envelope from
                                         * the factory, which has the SOAP version chosen by the
                                         * caller.
                                         */
                                        private  org.apache.axiom.soap.SOAPEnvelope toEnvelope(org.apache.axiom.soap.SOAPFactory factory, com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetStatus param, boolean optimizeContent)
                                        throws org.apache.axis2.AxisFault{

                                             
                                                    try{

                                                            org.apache.axiom.soap.SOAPEnvelope emptyEnvelope = factory.getDefaultEnvelope();
                                                            // The bean becomes the only body child, named by its
                                                            // own MY_QNAME.
                                                            emptyEnvelope.getBody().addChild(param.getOMElement(com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetStatus.MY_QNAME,factory));
                                                            return emptyEnvelope;
                                                        } catch(org.apache.axis2.databinding.ADBException e){
                                                            // An ADBException from building the element is
                                                            // turned into an AxisFault. Inside an operation
                                                            // method, that fault goes through the same catch as
                                                            // a SOAP fault.
                                                            throw org.apache.axis2.AxisFault.makeFault(e);
                                                        }
                                                

                                        }
                                
                             
                             /* methods to provide back word compatibility */

                             
                                    
                                        private  org.apache.axiom.soap.SOAPEnvelope toEnvelope(org.apache.axiom.soap.SOAPFactory factory, com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetOutput param, boolean optimizeContent)
                                        throws org.apache.axis2.AxisFault{

                                             
                                                    try{

                                                            org.apache.axiom.soap.SOAPEnvelope emptyEnvelope = factory.getDefaultEnvelope();
                                                            // The GetOutput element becomes the only body child.
                                                            emptyEnvelope.getBody().addChild(param.getOMElement(com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetOutput.MY_QNAME,factory));
                                                            return emptyEnvelope;
                                                        } catch(org.apache.axis2.databinding.ADBException e){
                                                            // An ADBException is rethrown as an AxisFault.
                                                            throw org.apache.axis2.AxisFault.makeFault(e);
                                                        }
                                                

                                        }
                                
                             
                             /* methods to provide back word compatibility */

                             
                                    
                                        private  org.apache.axiom.soap.SOAPEnvelope toEnvelope(org.apache.axiom.soap.SOAPFactory factory, com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StopReport param, boolean optimizeContent)
                                        throws org.apache.axis2.AxisFault{

                                             
                                                    try{

                                                            org.apache.axiom.soap.SOAPEnvelope emptyEnvelope = factory.getDefaultEnvelope();
                                                            // The StopReport element becomes the only body
                                                            // child.
                                                            emptyEnvelope.getBody().addChild(param.getOMElement(com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StopReport.MY_QNAME,factory));
                                                            return emptyEnvelope;
                                                        } catch(org.apache.axis2.databinding.ADBException e){
                                                            // An ADBException is rethrown as an AxisFault.
                                                            throw org.apache.axis2.AxisFault.makeFault(e);
                                                        }
                                                

                                        }
                                
                             
                             /* methods to provide back word compatibility */

                             
                                    
                                        private  org.apache.axiom.soap.SOAPEnvelope toEnvelope(org.apache.axiom.soap.SOAPFactory factory, com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.RunReportFile param, boolean optimizeContent)
                                        throws org.apache.axis2.AxisFault{

                                             
                                                    try{

                                                            org.apache.axiom.soap.SOAPEnvelope emptyEnvelope = factory.getDefaultEnvelope();
                                                            // The RunReportFile element becomes the only body
                                                            // child, with the attachment fields inside it.
                                                            emptyEnvelope.getBody().addChild(param.getOMElement(com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.RunReportFile.MY_QNAME,factory));
                                                            return emptyEnvelope;
                                                        } catch(org.apache.axis2.databinding.ADBException e){
                                                            // An ADBException is rethrown as an AxisFault.
                                                            throw org.apache.axis2.AxisFault.makeFault(e);
                                                        }
                                                

                                        }
                                
                             
                             /* methods to provide back word compatibility */


        private  java.lang.Object fromOM(
        org.apache.axiom.om.OMElement param,
        java.lang.Class type,
        java.util.Map extraNamespaces) throws org.apache.axis2.AxisFault{

        // Picks a parse factory by exact class match. The element is read through
        // getXMLStreamReaderWithoutCaching, so its content is not kept as a tree after parsing.
        try {
        
                // The request beans are listed here as well, so fault details or echoed requests
                // of these types can be parsed.
                if (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetStatus.class.equals(type)){
                
                           return com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetStatus.Factory.parse(param.getXMLStreamReaderWithoutCaching());
                    

                }
           
                // Used for the getStatus reply.
                if (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetStatusResponse.class.equals(type)){
                
                           return com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetStatusResponse.Factory.parse(param.getXMLStreamReaderWithoutCaching());
                    

                }
           
                if (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetOutput.class.equals(type)){
                
                           return com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetOutput.Factory.parse(param.getXMLStreamReaderWithoutCaching());
                    

                }
           
                // Used for the getOutput reply.
                if (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetOutputResponse.class.equals(type)){
                
                           return com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetOutputResponse.Factory.parse(param.getXMLStreamReaderWithoutCaching());
                    

                }
           
                if (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StopReport.class.equals(type)){
                
                           return com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StopReport.Factory.parse(param.getXMLStreamReaderWithoutCaching());
                    

                }
           
                // Used for the stopReport reply.
                if (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StopReportResponse.class.equals(type)){
                
                           return com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StopReportResponse.Factory.parse(param.getXMLStreamReaderWithoutCaching());
                    

                }
           
                if (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.RunReportFile.class.equals(type)){
                
                           return com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.RunReportFile.Factory.parse(param.getXMLStreamReaderWithoutCaching());
                    

                }
           
                // Used for the runReportFile reply.
                if (com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.RunReportFileResponse.class.equals(type)){
                
                           return com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.RunReportFileResponse.Factory.parse(param.getXMLStreamReaderWithoutCaching());
                    

                }
           
        } catch (java.lang.Exception e) {
        // Any parse failure, including ADBException, conversion errors and wrapped stream errors,
        // becomes an AxisFault. A malformed reply therefore also goes through the calling method's
        // fault handling.
        throw org.apache.axis2.AxisFault.makeFault(e);
        }
           // Reached only for a class that has no factory listed above.
           return null;
        }



    
   }
   
