/*
 * A variant of AttrContainer whose items are documentWrapperExternal objects instead of plain
 * ContainerItem ones. addContainerItem creates each one and gives it this container's document,
 * and getContainerItem reads it back with a cast.
 */
package BelvoLin.XMLHelpers;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AttrContainerExternal extends AttrContainer
{
	public AttrContainerExternal(String containerName, String childName)
	{ super(containerName, childName); }
	
	
	public documentWrapperExternal addContainerItem()
	{
		documentWrapperExternal newItem = new documentWrapperExternal();
		newItem.setDocument( getDocument() );
		if (items==null)
		{items = new Vector();}
		items.add(newItem);
		return newItem;
	}
	
	public documentWrapperExternal getContainerItem(int i)
	{
		if (items==null)
		{items = new Vector();}
		return (documentWrapperExternal)items.elementAt(i);
	}
	
	/**
	 * Uses the same direct-child filtering as the base version, but each child builds a
	 * documentWrapperExternal item.
	 */
	protected void fromXMLNode(Element element)
	{
		NodeList children = element.getElementsByTagName(itemName);
		for (int i = 0; i < children.getLength(); i++)
		{
			Node childNode = children.item(i);
			if ( childNode.getParentNode().equals(element) )
				addContainerItem().fromXMLNode(childNode);
		}
	}

	
}
