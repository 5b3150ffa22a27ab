package BelvoLin.XMLHelpers;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the tree from SAX events. A second start tag before an end tag marks the previous element
 * as a container and the new one as its first item. An element that closes right after its text
 * becomes an attribute of the item on top of docItems.
 */
public class SAXDocParser extends DefaultHandler
{
	private static final int INITIAL = 0;
	private static final int WAIT_FOR_ELEMENT = 1;
	private static final int DECIDE_ELEMENT_TYPE = 2;
	private static final int WAIT_FOR_CONTAINER_ITEM = 3;
  
	private Stack elements;
	private Stack docItems;
	private Stack docContainers;
	private StringBuffer value;
	private int State;
	private documentWrapper doc;
	
	public SAXDocParser(documentWrapper doc)
	{
		elements = new Stack();
		docItems = new Stack();
		docContainers = new Stack();
		this.doc = doc;
		State = INITIAL;
		// The document is the bottom of docItems, so top-level attributes and containers attach to
		// it.
		docItems.push(doc);
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		String name = (localName.equals("")) ? qName : localName;
		String cntName;
		elements.push(name);
		// Reset at every start tag, so in DECIDE_ELEMENT_TYPE it holds only the closing element's
		// text.
		value = new StringBuffer("");
		if ( elements.size() == 1 )
		{
			if ( !name.equals("Documento") )
				throw new SAXException("Elemento raiz debe llamarse 'Documento'");
			doc.DocType = atts.getValue("tipo");
			doc.Version = atts.getValue("version");
		}
		switch ( State )
		{
			case INITIAL:
				State = WAIT_FOR_ELEMENT;
				break;
			
			case WAIT_FOR_ELEMENT:
				State = DECIDE_ELEMENT_TYPE;
				break;
				
			case DECIDE_ELEMENT_TYPE:
				/* El nuevo elemento es un contenedor
					1. Se busca el nombre del contenedor que está en elements.elementAt(elements.size() - 2)
					2. Se agrega el contenedor al item que está de primero en docItems
					3. Se inserta un nuevo item al AttrContainer generado (docContainers.peek())
				*/

				cntName = (String)elements.elementAt(elements.size() - 2);
				docContainers.push(
					((ContainerItem)docItems.peek())
						.addContainer( cntName, name )
					);
				docItems.push( ((AttrContainer)docContainers.peek()).addItem() );
				State = WAIT_FOR_ELEMENT;
				break;
			case WAIT_FOR_CONTAINER_ITEM:
				/*
					El nuevo elemento es un item de un contenedor
					1. Se agrega un item docContainers.peek()
				*/
				docItems.push( ((AttrContainer)docContainers.peek()).addItem() );
				State = WAIT_FOR_ELEMENT;
				break;
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
	{
		String name = (localName.equals("")) ? qName : localName;
		if (name.equals("Documento"))
			return;
			
		elements.pop();
		switch ( State )
		{
			// An item has just closed. The next start tag is another item of the same container,
			// or the container itself closes.
			case WAIT_FOR_ELEMENT:
				docItems.pop();
				State = WAIT_FOR_CONTAINER_ITEM;
				break;
			case DECIDE_ELEMENT_TYPE:
				((ContainerItem)docItems.peek()).attributes.setProperty( name, value.toString() );
				State = WAIT_FOR_ELEMENT;
				break;
			case WAIT_FOR_CONTAINER_ITEM:
				docContainers.pop();
				State = WAIT_FOR_ELEMENT;
				break;
		}
	}

    public void characters(char[] buf, int offset, int len)
	{
		this.value.append(buf, offset, len);
	}
}
