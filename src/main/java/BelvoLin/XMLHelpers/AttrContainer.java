/*
 * Holds an ordered list of ContainerItem entries under a container tag name and an optional
 * per-item tag name, and converts that list to and from XML. Items come in through addItem (empty,
 * given, or parsed from an XML fragment) and through fromXMLNode, which builds one item per direct
 * child element. toXML writes the items back, nested inside the container tag. The items Vector
 * stays null until the first call that needs it. The held documentWrapper is passed to items built
 * by the no-argument addItem and by the fragment parser.
 */
package BelvoLin.XMLHelpers;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AttrContainer implements Serializable
{
	/**
	 * Null until first needed; size, getItem, getItems and the add methods create it, while
	 * replaceItem and removeItem do nothing if it is still null.
	 */
	protected Vector items;
	protected String name;
	protected String itemName;
	private documentWrapper document = null;
	
	public AttrContainer(String containerName, String childName)
	{
		name = containerName;
		itemName = childName;
	}
	
	/**
	 * Deep copy: each item is cloned into a new Vector, but the document reference is not copied
	 * and stays null in the copy.
	 */
	public AttrContainer(AttrContainer source)
	{
		name = source.getName();
		itemName = source.getItemName();
		items = new Vector();
		for (int xitem=0;xitem<source.size();xitem++)
		{
			items.add(source.getItem(xitem).clone());
		}
	}
	
	public Object clone()
	{
		return new AttrContainer(this);
	}
	
	public String getName()
	{return name;}
	
	public String getItemName()
	{return itemName;}
	
	public ContainerItem addItem()
	{
		ContainerItem newItem = new ContainerItem();
		newItem.setDocument( getDocument() );
		if (items==null)
		{items = new Vector();}
		items.add(newItem);
		return newItem;
	}

	public void addItem(ContainerItem item)
	{
		if (items==null)
		{items = new Vector();}
		items.add(item);
	}
	
	/**
	 * Returns the last item parsed from the fragment. It returns a new ContainerItem not added to
	 * the list when the fragment is blank, when parsing throws, or when no container with this
	 * container's name is found; parse errors are only printed to standard error.
	 */
	public ContainerItem addItem(String containerXml)
	{
		ContainerItem newItem = new ContainerItem();
		if ( containerXml.trim().length() == 0 )
			return newItem;
		
		// The fragment is wrapped under a Documento root element, the only root name SAXDocParser
		// accepts.
		String xml = "<?xml version=\"1.0\" encoding=\"Cp1252\" ?>\n";
		xml += "  <Documento tipo=\"tmpEditor\" version=\"1.0\">\n";
		xml += containerXml;
		xml += "  </Documento>\n";
		try
		{
			documentWrapper tempDocument = new documentWrapper(xml);
			if ( tempDocument.existContainer(name) )
			{
				AttrContainer container = tempDocument.getContainer(name);
				for ( int i = 0; i < container.size(); i++ )
				{
					newItem = container.getItem(i);
					newItem.setDocument( getDocument() );
					if (items==null)
						{items = new Vector();}
					items.add(newItem);
				}
				return newItem;
			}
		}
		catch(Exception e)
		{ System.err.println(e.toString()); }
		return newItem;
	}
	
	public void replaceItem(int n, ContainerItem item)
	{
		if ( items == null )
			return;
		items.setElementAt(item,n);
	}	
	public void removeItem(int n)
	{
		if ( items == null )
			return;
		items.remove(n);
	}

	public Enumeration getItems()
	{
		if (items==null)
		{items = new Vector();}
		return items.elements();
	}
	
	protected Vector getItemsVector()
	{
		if (items==null)
		{items = new Vector();}
		return items;
	}
	
	public int size()
	{
		if (items==null)
		{items = new Vector();}
		return items.size();
	}
	
	public ContainerItem getItem(int i)
	{
		if (items==null)
		{items = new Vector();}
		return (ContainerItem) items.elementAt(i);
	}
	
	/**
	 * Returns an empty string for an empty container. The substring gives the container tag
	 * indent-1 spaces and each item tag one space more, and item contents are written at indent+2;
	 * for indent 3 that is 2 spaces, 3 spaces, then content at 5. With no itemName, items are
	 * written without wrapper tags.
	 */
	public String toXML(int indent)
	{
		String tabs = "                                                                                                                                                                                                       ";
		StringBuffer r = new StringBuffer();
		if (this.size()==0)
		{return "";}
		else
		{
			r.append( tabs.substring(1,indent) ).append("<").append(name).append(">\n");
			if (items!=null)
			{
				Enumeration enumeration = items.elements();
				while (enumeration.hasMoreElements())
				{
					ContainerItem item = (ContainerItem) enumeration.nextElement();
					if (itemName!=null) {
						r.append( tabs.substring(1,indent+1) ).append("<").append(itemName).append(">\n");
					}
					r.append( item.toXML(indent+2) );
					if (itemName!=null) {
						r.append( tabs.substring(1,indent+1) ).append("</").append(itemName).append(">\n");
					}
				}
			}
			r.append( tabs.substring(1,indent) ).append("</").append(name).append(">\n");
			return r.toString();
		}
	}
	
	protected void fromXMLNode(Element element)
	{
		// getElementsByTagName matches at any depth, so the parent check keeps only direct
		// children and skips same-named elements inside nested containers.
		NodeList children = element.getElementsByTagName(itemName);
		for (int i = 0; i < children.getLength(); i++)
		{
			Node childNode = children.item(i);
			if ( childNode.getParentNode().equals(element) )
				addItem().fromXMLNode(childNode);
		}
	}
	
	/**
	 * Moves item n one place toward the front: [a,b,c] with n=2 gives [a,c,b]. An n of 0 or past
	 * the end is ignored; downItem mirrors this and ignores the last index.
	 */
	public void upItem(int n)
	{
		if ( n <= 0 || n >= items.size() )
			return;
		Object item = items.elementAt(n);
		items.remove(n);
		items.add(n-1, item);
	}
	
	public void downItem(int n)
	{
		if ( n < 0 || n >= items.size() - 1 )
			return;
		Object item = items.elementAt(n);
		items.remove(n);
		items.add(n+1, item);
	}
	
	public void setDocument( documentWrapper d )
	{
		this.document = d;
	}
	
	public documentWrapper getDocument()
	{ return this.document; }

	
	/**
	 * Compares items in order and requires equal sizes; the container and item names are not
	 * compared.
	 */
	public boolean equals(Object o)
	{
		if (o == null) {return false;}
		if (!AttrContainer.class.isInstance(o)) {return false;}
		AttrContainer other = (AttrContainer)o;
		if (this.size() != other.size()) {return false;}
		for (int i=0; i<this.size(); i++)
		{
			ContainerItem item1 = this.getItem(i);
			ContainerItem item2 = other.getItem(i);
			if (! item1.equals(item2) )
			{return false;}
		}
		return true;
	}
	
	/**
	 * Sizes are not compared. Items are matched by position up to this container's size, with
	 * defItem passed to each comparison; an item missing from o gives false.
	 */
	public boolean equals(Object o, ContainerItem defItem)
	{
		if (o == null) {return false;}
		if (!AttrContainer.class.isInstance(o)) {return false;}
		AttrContainer other = (AttrContainer)o;
		for (int i=0; i<this.size(); i++)
		{
			ContainerItem item1 = this.getItem(i);
			ContainerItem item2 = i < other.size() ? other.getItem(i) : null;
			if (! item1.equals(item2, defItem) )
			{return false;}
		}
		return true;
	}
	
}
