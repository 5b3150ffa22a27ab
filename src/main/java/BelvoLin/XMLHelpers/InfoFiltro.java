/*
 * Reads one filter mapping from a ContainerItem's attributes into read-only fields: filter name,
 * container name, attribute name and value, subfilter name and item index. The constructor does
 * all the reading, and the getters only return what it stored.
 */
package BelvoLin.XMLHelpers;

import java.util.Hashtable;

final class InfoFiltro
{
	private String nombreContenedor;
	private String nombreFiltro;
	private String valorAtributo;
	private String nombreAtributo;
	private String nombreSubFiltro;
	private Long indiceItem;
	private Hashtable atributos;
	
	/**
	 * Carga los atributos del nodo en la info del filtro actual
	 */
	public InfoFiltro(ContainerItem itemMapeo)
	{
		
			nombreFiltro = itemMapeo.getAttribute("nombre-filtro");
			nombreContenedor = itemMapeo.getAttribute("nombre-contenedor");
			valorAtributo = itemMapeo.getAttribute("valor-atributo");
			nombreAtributo = itemMapeo.getAttribute("nombre-atributo");
			nombreSubFiltro = itemMapeo.getAttribute("nombre-subfiltro");
			indiceItem = itemMapeo.getLongAttribute("indice-item");
			// A blank or whitespace-only subfilter name becomes null, so callers need only a null
			// test.
			if (nombreSubFiltro!=null)
				if (nombreSubFiltro.trim().length() == 0)
					nombreSubFiltro = null;
		
	}
	
	public String getNombre()
	{ return nombreFiltro;}
	
	public String getNombreSubFiltro()
	{
		return nombreSubFiltro;
	}
	
	public String getNombreContenedor()
	{ return nombreContenedor;}
	
	public String getNombreAtributo()
	{ return nombreAtributo;}
	
	public String getValorFiltro()
	{ return valorAtributo;}
	
	public Long getIndiceItem()
	{ return indiceItem;}
	
}
