/*
 * Loads XML of any shape into a tree of nested wrappers and attribute containers, and writes it
 * back. A DOM parse feeds fromXMLNode, which asks getNodeType to classify each child element.
 * getNodeType records its findings in the shared fields NombreDelNodo, TextoDelNodo and
 * NombreDelNodoHijo, and fromXMLNode reads them straight after each call. Text or CDATA leaves
 * become attributes. Children that all share one element name become an AttrContainerExternal, and
 * mixed names become a nested documentWrapperExternal. Nested items are kept in containerItems.
 */
package BelvoLin.XMLHelpers;

import java.io.File;
import java.io.StringReader;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <p>Title: Clases para el procesamiento de documentos XML </p>
 * <p>Description: Procesador y generador de documentos en formato XML</p>
 */

public class documentWrapperExternal extends documentWrapper {
  /**
   * Maps an element name to its nested wrapper or attribute container; a later sibling with the
   * same name replaces the earlier entry, since put overwrites.
   */
  protected Hashtable containerItems = new Hashtable();

  public documentWrapperExternal() {
    super();
  }

  public documentWrapperExternal( String XML )
      throws Exception {
    // Set before parsing so items created during fromXMLNode pick up this object through
    // getDocument().
    super.setDocument( this );
    fromXML( newDocumentBuilder().parse( new InputSource( new StringReader( XML ))));
  }

  public documentWrapperExternal( File file )
      throws Exception {
    super.setDocument( this );
    fromXML( newDocumentBuilder().parse( file ));
  }

  /**
   * Unlike the parent, this does not read the root's tipo and version attributes, so DocType and
   * Version keep their previous values.
   */
  public void fromXML( Document D ) // XML document already loaded
      throws Exception {
    Element root = D.getDocumentElement();
    fromXMLNode( root );
  }

  /**
   * No Documento wrapper element is written, only the declaration and the body from toXML(2).
   */
  public String toXML() {
    StringBuffer b = new StringBuffer();
    b.append( "<?xml version=\"1.0\" encoding=\"Cp1252\" ?>\n" );
    b.append( toXML( 2 ));
    return b.toString();
  }

  /**
   * For example, a node holding a b and a c element returns NODE_CONTAINER_ITEM, while a node
   * holding two b elements returns NODE_CONTAINER with NombreDelNodoHijo set to b.
   */
  private int getNodeType( Node node ) {
    Node child;
    NodeList children = node.getChildNodes();

    if( children.getLength() == 1 ) { // Checks if container fits as NODE_ATTRIBUTE

      child = children.item( 0 );

      if( child.getNodeType() == Node.TEXT_NODE ) {
        NombreDelNodo = ( node.getNodeName());
        TextoDelNodo = ( child.getNodeValue());
        return NODE_ATTRIBUTE;
      }

      else if( child.getNodeType() == Node.CDATA_SECTION_NODE ) {
        NombreDelNodo = ( node.getNodeName());
        TextoDelNodo = ( child.getNodeValue());
        return NODE_CDATA;
      }
    }

    NombreDelNodoHijo = ""; // Checks if container uses NODE_CONTAINER_ITEM
    for( int i = 0; i < children.getLength(); i++ ) {
      child = children.item( i );
      if( child.getNodeType() == Node.ELEMENT_NODE ) {
        NombreDelNodo = node.getNodeName();
        if( NombreDelNodoHijo.equals( "" ))
          NombreDelNodoHijo = ( child.getNodeName());

        if( !NombreDelNodoHijo.equals( child.getNodeName()))
          return NODE_CONTAINER_ITEM;
      }
    }

    // An element with no children, or only non-element children, ends here with NODE_ERROR, and
    // fromXMLNode's switch then skips it.
    if( !NombreDelNodoHijo.equals( "" ))
      return NODE_CONTAINER;
    else
      return NODE_ERROR;
  }

  public documentWrapperExternal addContainerItem( String Name ) {
    documentWrapperExternal cnt = new documentWrapperExternal();
    cnt.setDocument( getDocument());
    containerItems.put( Name , cnt );
    return cnt;
  }

  public documentWrapperExternal getContainerItem( String Name ) {
    documentWrapperExternal r = null;
    if( containerItems != null )
      r = ( documentWrapperExternal )containerItems.get( Name );
    return r;
  }

  public AttrContainerExternal addAttrContainerItem( String Name , String ItemName ) {
    AttrContainerExternal r = new AttrContainerExternal( Name , ItemName );
    r.setDocument( getDocument());
    containerItems.put( Name , r );
    return r;
  }

  public AttrContainerExternal getAttrContainerItem( String Name ) {
    AttrContainerExternal r = null;
    if( containerItems != null )
      r = ( AttrContainerExternal )containerItems.get( Name );
    return r;
  }

  protected void fromXMLNode( Node node ) {
    Node child;
    AttrContainerExternal attrContainer;
    documentWrapperExternal containerItem;
    // Earlier entries are discarded, so loading again replaces the whole child set.
    containerItems = new Hashtable();
    NodeList children = node.getChildNodes(); // Get children

    for( int i = 0; i < children.getLength(); i++ ) {
      child = children.item( i );

      if( child.getNodeType() == Node.ELEMENT_NODE ) {
        // The shared name fields are read before the recursive call can overwrite them.
        switch( getNodeType( child )) {
          case NODE_CONTAINER_ITEM:
            containerItem = addContainerItem( NombreDelNodo );
            containerItem.fromXMLNode(( Element )child );
            break;

          case NODE_CONTAINER:
            attrContainer = addAttrContainerItem( NombreDelNodo , NombreDelNodoHijo );
            attrContainer.fromXMLNode(( Element )child );
            break;

          case NODE_ATTRIBUTE:
          case NODE_CDATA:
            setAttribute( NombreDelNodo , TextoDelNodo );
            break;
        }
      }
    }
  }
}
