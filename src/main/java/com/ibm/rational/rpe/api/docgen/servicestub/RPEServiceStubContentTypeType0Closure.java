/*
 * Lets Axiom write a ContentType_type0 bean on demand by extending ADBDataSource and passing
 * serialization back to the bean with the stored factory.
 */
package com.ibm.rational.rpe.api.docgen.servicestub;

class RPEServiceStubContentTypeType0Closure extends org.apache.axis2.databinding.ADBDataSource {

  private final org.apache.axiom.om.OMFactory factory;

  final RPEServiceStub.ContentType_type0 owner;

  RPEServiceStubContentTypeType0Closure(final RPEServiceStub.ContentType_type0 owner, final org.apache.axis2.databinding.ADBBean adbBean, final javax.xml.namespace.QName qName, final org.apache.axiom.om.OMFactory factory) {
    super(adbBean, qName);

    this.owner = owner;
    this.factory = factory;
  }

  @Override
  public void serialize(
    final org.apache.axis2.databinding.utils.writer.MTOMAwareXMLStreamWriter xmlWriter) throws javax.xml.stream.XMLStreamException {

    // Always writes under the bean's fixed MY_QNAME, so the qName given to the constructor does
    // not change the emitted element name.
    owner.serialize(RPEServiceStub.ContentType_type0.MY_QNAME, factory, xmlWriter);
  }

}
