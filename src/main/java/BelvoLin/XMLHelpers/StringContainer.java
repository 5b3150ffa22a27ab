/*
 * Parses a path-like name into either a plain attribute name or a container reference, then
 * resolves that reference to a concrete item. setName splits a string of the form
 * container/item:index with an optional trailing name. getItemContenedor then finds or creates the
 * named container on a given ContainerItem and pads it with empty items until the index exists.
 */
package BelvoLin.XMLHelpers;

final class StringContainer
{
	String Name;
	String NameContenedor;
	int item = -1;
	String NameItem;
	boolean EsContenedor = false;
	
	public StringContainer()
	{
		
	}
	
	public void setName(String name)
	{
		this.Name = name;
		this.NameContenedor = "";
		
		if(name == null)
		{
			this.Name = "";
			return;
		}
		
		// Both '/' and ':' must appear for a container reference. "Cont/Row:2:val" gives container
		// "Cont", item tag "Row", index 2 and name "val"; "Cont/Row:2/val" gives the same, and
		// "Cont/Row:2" leaves the name empty.
		if ( Name.indexOf("/") != -1 && Name.indexOf(":") != -1)
		{
			this.EsContenedor = true;
			this.NameContenedor = Name.substring(0, Name.indexOf("/"));
			
			String subName = Name.substring(Name.indexOf(":")+1, Name.length());
			this.NameItem = Name.substring(Name.indexOf("/")+1, Name.indexOf(":"));
			
			if (subName.indexOf("/") == -1)
			{
				if (subName.indexOf(":") != -1)
				{
					item = new Integer(subName.substring(0, subName.indexOf(":"))).intValue();
					this.Name = subName.substring(subName.indexOf(":")+1);
				}
				else
				{
					item = new Integer(subName.substring(0)).intValue();
					this.Name = "";
				}
			}
			else
			{
				item = new Integer(subName.substring(0, subName.indexOf("/"))).intValue();
				this.Name = subName.substring(subName.indexOf("/")+1);
			}
			
		}
	}
	
	public boolean EsNombreContenedor()
	{ return (EsContenedor==true); }
	
	public boolean EsNombreAtributo()
	{ return (!EsContenedor); }
	
	public String getNombreContenedor()
	{
		return this.NameContenedor;
	}
	
	public int getItem()
	{ return this.item; }
	
	public String getNewName()
	{ return this.Name; }
	
	public String getNombreItem()
	{ return this.NameItem; }
	
	public ContainerItem getItemContenedor (ContainerItem C)
	{
		String NombreContenedor = this.getNombreContenedor();
		AttrContainer contenedor = null;
		if (C.existContainer(NombreContenedor)==false)
		{
			contenedor = C.addContainer(NombreContenedor, this.getNombreItem());
		}
		else
			contenedor = C.getContainer(NombreContenedor);
		
		int indice = this.getItem();
		int size = contenedor.size();
		
		// Adds indice-size+1 items so the index becomes valid: with size 2 and index 3 the loop
		// runs for i of 1 and 2, leaving 4 items.
		if (indice >= contenedor.size())
			{
			for (int i=size-1;i<indice;i++)
			{
				contenedor.addItem();
			}
		}
		else if (size == 0)
		{contenedor.addItem();}
		
		return contenedor.getItem(indice);
	}
}
