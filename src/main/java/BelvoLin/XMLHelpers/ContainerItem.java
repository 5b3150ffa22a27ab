/*
 * Models one node of an XML-like tree as a set of named string attributes plus named AttrContainer
 * children, each holding further ContainerItem entries. Typed setters and getters turn dates and
 * numbers into strings with fixed SimpleDateFormat patterns, and names that StringContainer does
 * not treat as plain attribute names are routed to a nested item. fromXMLNode builds the tree from
 * a DOM node: getNodeType classifies each child element and leaves its names in shared fields that
 * fromXMLNode reads straight afterwards. toXML and toXMLOnlyData write the tree back as indented
 * text. compareVersion records the differences between two items as change entries, and
 * reversaCambios replays them on the newer item to turn it back into the older one.
 */
package BelvoLin.XMLHelpers;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Serializable, so both maps and every ContainerItem and AttrContainer reachable from them are
 * written when an item is serialized.
 */
public class ContainerItem implements Serializable
{

   /**
    * Codes returned by getNodeType and switched on in fromXMLNode; an element classified as
    * NODE_ERROR is dropped silently during parsing.
    */
   protected static final int  NODE_ERROR          = -1;
   protected static final int  NODE_ATTRIBUTE      = 1;
   protected static final int  NODE_CONTAINER      = 2;
   protected static final int  NODE_CDATA          = 3;
   protected static final int  NODE_CONTAINER_ITEM = 4;

   /**
    * Attribute name to text value; Properties is a Hashtable, so enumeration and therefore XML
    * output order follow hashing, not insertion order.
    */
   protected Properties  attributes          = new Properties();
   /**
    * Container name to AttrContainer; putting a second container under the same name replaces the
    * first.
    */
   protected Hashtable   containers          = new Hashtable();

   /**
    * Characters whose presence makes DataCode wrap a value in a CDATA section.
    */
   private String[]      cdatas              = new String[] {"<",">","=","&","[","]"};
   /**
    * Loop bound for DataCode and must equal the length of cdatas (6); a larger value would index
    * past the array.
    */
   private static int    CDATA_SIZE          = 6;

   /**
    * Scratch fields written by getNodeType and read by fromXMLNode immediately after; their values
    * are only meaningful until the next getNodeType call.
    */
   protected String      TextoDelNodo        = null;
   protected String      NombreDelNodo       = null;
   protected String      NombreDelNodoHijo   = null;

   /**
    * Handed to every container created through addContainer and used by the filtered getAttribute
    * to look up filters; it stays null until setDocument is called.
    */
   private documentWrapper document            = null;

   public ContainerItem()
   {
   }

   public ContainerItem(ContainerItem item)
   {
      // Fresh maps so the copy never shares the field objects of the source; only attributes and
      // containers are copied, and name fields and document stay null.
      attributes = new Properties();
      containers = new Hashtable();
      copyFromItem(item);
   }

   /**
    * Merges into the existing maps rather than replacing them, so keys already present and not in
    * item survive and equal keys are overwritten.
    */
   public void copyFromItem(ContainerItem item)
   {
      java.util.Enumeration props = item.getAttributes().propertyNames();
      while (props.hasMoreElements())
      {
         String propName = (String)props.nextElement();
         // Values are read back through getAttribute, which routes the name through
         // StringContainer before the local lookup.
         attributes.setProperty(propName,item.getAttribute(propName));
      }
      java.util.Enumeration E          = item.getContainers().keys();
      while(E.hasMoreElements())
      {
         String k = (String)E.nextElement();
         // Each container is stored as the result of its own clone(), keyed by the same name as in
         // the source.
         containers.put(k,item.getContainer(k).clone());
      }

   }

   public String getName()    { return NombreDelNodo; }

   /**
    * Built with the copy constructor, so the result is a plain ContainerItem even when called on a
    * subclass instance such as documentWrapper.
    */
   public Object clone()
   {
      return new ContainerItem(this);
   }

   /**
    * The new container gets this item's current document; if setDocument is called later,
    * containers added earlier keep the old value.
    */
   public AttrContainer addContainer(String Name,String ItemName)
   {
      AttrContainer r = new AttrContainer(Name,ItemName);
      r.setDocument( getDocument() );
      // Replaces any container already stored under Name, discarding its items.
      containers.put(Name,r);
      return r;
   }

   public AttrContainer addContainer(AttrContainer r)
   {
      r.setDocument( getDocument() );
      // Keyed by the container's own name, not by any name the caller has in mind.
      containers.put(r.getName(),r);
      return r;
   }

   public void removeContainer(String Name)
   {
      containers.remove(Name);
   }

   public AttrContainer getContainer(String Name)
   {
      AttrContainer r = null;
      // Returns null when no container has that name.
      if(containers != null) r = (AttrContainer)containers.get(Name);
      return r;
   }

   public boolean existContainer(String Name)
   {
      boolean r = false;
      if(containers != null)
         r = (containers.get(Name) != null);
      return r;
   }

   public Hashtable getContainers()
   {
      return containers;
   }

   protected void setContainers(Hashtable cons)
   {
      containers = cons;
   }

   /**
    * StringContainer splits Name; when EsNombreAtributo is true the value is stored here,
    * otherwise getItemContenedor finds the target item and the call recurses with getNewName, the
    * remaining part of the name.
    */
   public void setAttribute(String Name,String Value)
   {
      StringContainer s = new StringContainer();
      s.setName(Name);
      if( s.EsNombreAtributo() )
      {
         // Properties rejects a null value with NullPointerException.
         attributes.setProperty(Name,Value);
      }
      else
      {
         s.getItemContenedor(this).setAttribute(s.getNewName(),Value);
      }
   }

   /**
    * Not routed through StringContainer, so only a key stored directly in this item is removed.
    */
   public void unsetAttribute(String Name) {
	      attributes.remove(Name);
   }

   public void setDateAttribute(String Name,Date Value)
   {
      StringContainer s = new StringContainer();
      s.setName(Name);
      if( s.EsNombreAtributo() )
      {
         // Stored as dd-MM-yyyy, so the time of day is lost; getDateAttribute and
         // getSQLDateAttribute read this pattern.
         attributes.setProperty(Name,new SimpleDateFormat("dd-MM-yyyy").format(Value));
      }
      else
      {
         s.getItemContenedor(this).setDateAttribute(s.getNewName(),Value);
      }
   }

   public void setDateAttribute(String Name,Date Value,String Formato)
   {
      StringContainer s = new StringContainer();
      s.setName(Name);
      if( s.EsNombreAtributo() )
      {
         // The caller's pattern is used for writing; getDateAttribute only reads it back when it
         // starts with dd-MM-yyyy fields.
         attributes.setProperty(Name,new SimpleDateFormat(Formato).format(Value));
      }
      else
      {
         s.getItemContenedor(this).setDateAttribute(s.getNewName(),Value,Formato);
      }
   }

   public void setDateTimeAttribute(String Name,Date Value)
   {
      StringContainer s = new StringContainer();
      s.setName(Name);
      if( s.EsNombreAtributo() )
      {
         // Minutes precision; seconds and milliseconds are dropped, and getDateTimeAttribute reads
         // this pattern.
         attributes.setProperty(Name,new SimpleDateFormat("dd-MM-yyyy HH:mm").format(Value));
      }
      else
      {
         s.getItemContenedor(this).setDateTimeAttribute(s.getNewName(),Value);
      }
   }

   public void setLongAttribute(String Name,Long Value)
   {
      StringContainer s = new StringContainer();
      s.setName(Name);
      if( s.EsNombreAtributo() )
      {
         // Stored in decimal form via toString, so a null Value throws NullPointerException here.
         attributes.setProperty(Name,Value.toString());
      }
      else
      {
         s.getItemContenedor(this).setLongAttribute(s.getNewName(),Value);
      }
   }

   public void setDoubleAttribute(String Name,Double Value)
   {
      StringContainer s = new StringContainer();
      s.setName(Name);
      if( s.EsNombreAtributo() )
      {
         // Double.toString gives forms such as "1.5" or "1.0E10", both accepted back by
         // getDoubleAttribute.
         attributes.setProperty(Name,Value.toString());
      }
      else
      {
         s.getItemContenedor(this).setDoubleAttribute(s.getNewName(),Value);
      }
   }

   public void setFloatAttribute(String Name,Float Value)
   {
      StringContainer s = new StringContainer();
      s.setName(Name);
      if( s.EsNombreAtributo() )
      {
         // Float.toString form, readable again through getFloatAttribute.
         attributes.setProperty(Name,Value.toString());
      }
      else
      {
         s.getItemContenedor(this).setFloatAttribute(s.getNewName(),Value);
      }
   }

   /**
    * Plain names are read locally; otherwise the StringContainer parse supplies a container name,
    * an item index and the remaining name, and the lookup recurses into that item.
    */
   public String getAttribute(String Name)
   {
      String r = null;
      StringContainer s = new StringContainer();
      s.setName(Name);
      if( s.EsNombreAtributo() )
      {
         // Returns null when the attribute is missing.
         if(attributes != null)
            r = attributes.getProperty(Name);
      }
      else
      {
         String NombreContenedor = s.getNombreContenedor(); 
         if( existContainer(NombreContenedor) ) 
         {
            AttrContainer cont      = getContainer(NombreContenedor);
            int           indice    = s.getItem();
            // An index at or past the container size gives null instead of an exception.
            if( indice < cont.size() )
            {
               ContainerItem item = cont.getItem(indice);
               r = item.getAttribute( s.getNewName() );
            }
         }
      }
      return r;
   }
   
   /**
    * Looks up a named filter in the document, so the document must be set. With a filter attribute
    * the first item whose attribute equals the filter value is used; otherwise a fixed index is
    * used. A sub-filter repeats the search one level down inside the chosen item.
    */
   public String getAttribute(String Namefilter,String Name)
   {
      InfoFiltro filter = getDocument().searchFilter(Namefilter);
      String NombreContenedor = filter.getNombreContenedor();
      if( existContainer(NombreContenedor) ) 
      {
         AttrContainer cont      = getContainer(NombreContenedor);
         String        atributoFiltro  = filter.getNombreAtributo();
         String       valorFiltro  = filter.getValorFiltro();
         if( atributoFiltro != null )
         {
        	 for(int i =0; i< cont.size();i++)
        	 {
                ContainerItem item = cont.getItem(i);
                // Items lacking the filter attribute are skipped; String.equals means the match is
                // exact and case-sensitive.
                if( item.getAttribute(atributoFiltro) != null   
                     && item.getAttribute(atributoFiltro).equals(valorFiltro)  
                  )
                {
                	String SubFiltro = filter.getNombreSubFiltro();
                	if(SubFiltro == null)
                		return item.getAttribute(Name);
                	else
                		return item.getAttribute(SubFiltro,Name);
                }
        	 }
		 // Unlike getAttribute(Name), a miss yields the empty string, not null.
		 return "";             
         }
         else
         {
        	 Long indice    = filter.getIndiceItem();
        	 // Example: index 3 on a container of 3 items fails the check, prints the message
        	 // below and ends with "".
        	 if( indice.intValue() < cont.size() )
 	         {
 	                ContainerItem item = cont.getItem(indice.intValue());
 	                String SubFiltro = filter.getNombreSubFiltro();
                	if(SubFiltro == null)
                		return item.getAttribute(Name);
                	else
                		return item.getAttribute(SubFiltro,Name);
                }
        	 	System.err.println("indice fuera de rango");
         }
      }
      return "";

   }

   public Date getDateAttribute(String Name)
   {
      Date d = null;
      // A missing attribute and an unparsable one both give null; callers cannot tell them apart.
      String stDate = this.getAttribute(Name);
      if( stDate != null)
      {
         try
         {
            // DateFormat.parse(String) may stop before the end of the text, so "dd-MM-yyyy HH:mm"
            // values written by setDateTimeAttribute read back here with the time dropped.
            d = new SimpleDateFormat("dd-MM-yyyy").parse(stDate);
         }
         catch(Exception E)
         {
            d = null;
         }
      }
      return d;
   }

   public Timestamp getSQLDateAttribute(String Name)
   {
      Date d = null;
      Timestamp dt = null;
      String stDate = this.getAttribute(Name);
      if( stDate != null)
      {
         try
         {
            // Same parsing as getDateAttribute; the Timestamp then holds midnight of that day in
            // the default time zone.
            d = new SimpleDateFormat("dd-MM-yyyy").parse(stDate);
         }
         catch(Exception E)
         {
            d = null;
         }
      }
      if( d != null)
      {
         dt = new Timestamp( d.getTime() );
      }
      return dt;
   }

   public Date getDateTimeAttribute(String Name)
   {
      Date d = null;
      String stDate = this.getAttribute(Name);
      if( stDate != null)
      {
         try
         {
            // A date-only value such as one written by setDateAttribute lacks the hour and minute
            // fields and parses to null here.
            d = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(stDate);
         }
         catch(Exception E)
         {
            d = null;
         }
      }
      return d;
   }

   public Timestamp getSQLDateTimeAttribute(String Name)
   {
      Date d = null;
      Timestamp dt = null;
      String stDate = this.getAttribute(Name);
      if( stDate != null)
      {
         try
         {
            // Same pattern as setDateTimeAttribute, converted to a Timestamp with zero seconds.
            d = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(stDate);
         }
         catch(Exception E)
         {
            d = null;
         }
      }
      if( d != null)
      {
         dt = new Timestamp( d.getTime() );
      }
      return dt;
   }

   public Long getLongAttribute(String Name)
   {
      Long r = null;
      String st = this.getAttribute(Name);
      if( st != null)
      {
         try
         {
            // Integer text only; "12.0" fails and gives null, while getDoubleAttribute accepts it.
            r = Long.valueOf(st);
         }
         catch(Exception E)
         {
            r = null;
         }
      }
      return r;
   }

   public Double getDoubleAttribute(String Name)
   {
      Double r = null;
      String st = this.getAttribute(Name);
      if( st != null)
      {
         try
         {
            // Accepts integer, decimal and exponent forms; text that is not a number gives null.
            r = Double.valueOf(st);
         }
         catch(Exception E)
         {
            r = null;
         }
      }
      return r;
   }

   public Float getFloatAttribute(String Name)
   {
      Float r = null;
      String st = this.getAttribute(Name);
      if( st != null)
      {
         try
         {
            // Same parsing rules as getDoubleAttribute, with float precision.
            r = Float.valueOf(st);
         }
         catch(Exception E)
         {
            r = null;
         }
      }
      return r;
   }

   public boolean existAttribute(String Name)
   {
      boolean r = false;
      // Checks only this item's own map; unlike getAttribute the name is not routed to nested
      // items.
      if(attributes != null)
         r = (attributes.getProperty(Name) != null);
      return r;
   }

   public Properties getAttributes()
   {
	   return attributes;
   }

   protected void setAttributes(Properties attrs)
   {
      attributes = attrs;
   }

   public void setStandardFecha(String Nombre,Date Valor,String Formato)
   {
      // The Fechas container of fecha items is created on first use; each entry holds a nombre and
      // a formatted valor.
      if( !existContainer("Fechas") ) addContainer("Fechas","fecha");
      AttrContainer Fechas = getContainer("Fechas");
      ContainerItem nuevaFecha = null;
      java.util.Enumeration Enum = Fechas.getItems();
      while( Enum.hasMoreElements() )
      {
         ContainerItem fecha = (ContainerItem)Enum.nextElement();
         String nombreItem = fecha.getAttribute("nombre");
         // The loop does not stop at a match, so with duplicates the last entry of that name is
         // updated; otherwise a new entry is appended.
         if( nombreItem.equals(Nombre) )
            nuevaFecha = fecha;
      }
      if( nuevaFecha == null )
         nuevaFecha = Fechas.addItem();
      nuevaFecha.setAttribute("nombre",Nombre);
      // Reading back with getStandardFecha(Nombre,formato) needs the same pattern.
      nuevaFecha.setAttribute("valor", new SimpleDateFormat(Formato).format(Valor));
   }

   public void setStandardFecha(String Nombre,Date Valor)
   {
      if( !existContainer("Fechas") ) addContainer("Fechas","fecha");
      AttrContainer Fechas = getContainer("Fechas");
      ContainerItem nuevaFecha = null;
      java.util.Enumeration Enum = Fechas.getItems();
      while( Enum.hasMoreElements() )
      {
         ContainerItem fecha = (ContainerItem)Enum.nextElement();
         String nombreItem = fecha.getAttribute("nombre");
         if( nombreItem.equals(Nombre) )
            nuevaFecha = fecha;
      }
      if( nuevaFecha == null )
         nuevaFecha = Fechas.addItem();
      nuevaFecha.setAttribute("nombre",Nombre);
      // Fixed dd-MM-yyyy pattern, matching the single-argument getStandardFecha.
      nuevaFecha.setAttribute("valor", new SimpleDateFormat("dd-MM-yyyy").format(Valor));
   }

   public Timestamp getStandardFecha(String Nombre)
   {
      // No container means no value; the same null is returned when no entry matches.
      if( !existContainer("Fechas") ) return null;
      try
      {
         AttrContainer Fechas = getContainer("Fechas");
         java.util.Enumeration Enum = Fechas.getItems();
         while( Enum.hasMoreElements() )
         {
            ContainerItem fecha = (ContainerItem)Enum.nextElement();
            String nombreItem = fecha.getAttribute("nombre");
            // The first entry with the name wins, unlike the setters that update the last one.
            if( nombreItem.equals(Nombre) )
            {
               Date D = new SimpleDateFormat("dd-MM-yyyy").parse(fecha.getAttribute("valor"));
               return new java.sql.Timestamp(D.getTime());
            }
         }
      }
      catch(Exception E)
      {
         // Parse failures are printed and turned into a null result.
         E.printStackTrace();
      }
      return null;
   }

   public Timestamp getStandardFecha(String Nombre,String formato)
   {
      if( !existContainer("Fechas") ) return null;
      try
      {
         AttrContainer Fechas = getContainer("Fechas");
         java.util.Enumeration Enum = Fechas.getItems();
         while( Enum.hasMoreElements() )
         {
            ContainerItem fecha = (ContainerItem)Enum.nextElement();
            String nombreItem = fecha.getAttribute("nombre");
            if( nombreItem.equals(Nombre) )
            {
               // formato must match the pattern used when the value was written, or the parse
               // fails and null is returned.
               Date D = new SimpleDateFormat(formato).parse(fecha.getAttribute("valor"));
               return new java.sql.Timestamp(D.getTime());
            }
         }
      }
      catch(Exception E)
      {
         E.printStackTrace();
      }
      return null;
   }

   /**
    * Locacion entries hold nombre, codigo and descripcion. When both codigo and descripcion are
    * blank after trimming, the first entry with the name is removed; otherwise the entry is
    * created or updated, but only if both values are non-empty.
    */
   public void setStandardLocacion(String Nombre,String Codigo,String Descripcion)
   {
      if( !existContainer("Locaciones") ) addContainer("Locaciones","locacion");
      AttrContainer Locaciones = getContainer("Locaciones");
      ContainerItem nuevaLocacion = null;
      boolean eliminar = false;
      int indiceEliminar = 0;
      for(int i=0;i<Locaciones.size();i++)
      {
         ContainerItem locacion = Locaciones.getItem(i);
         String nombreItem = locacion.getAttribute("nombre");
         // The blank test uses trim, the write test below does not: codigo "A" with descripcion "
         // " is written, with descripcion "" nothing changes.
         if( Codigo.trim().length() == 0 && Descripcion.trim().length() == 0 )
         {
            if( nombreItem.equals(Nombre) )
            {
               indiceEliminar = i;
               eliminar = true;
               // Stops at the first match, so only one duplicate is removed per call.
               break;
            }
         }
         else
         {   
            if( nombreItem.equals(Nombre) )
               nuevaLocacion = locacion;
         }
      }
      if( !eliminar )
      {
         // Example: ("origen","A","") is not a deletion and fails this check, so an existing entry
         // keeps its old values.
         if( Codigo != null && !Codigo.equals("") && Descripcion != null && !Descripcion.equals("") )
         {
            if( nuevaLocacion == null )
               nuevaLocacion = Locaciones.addItem();
            nuevaLocacion.setAttribute("nombre",Nombre);
            nuevaLocacion.setAttribute("codigo",Codigo);
            nuevaLocacion.setAttribute("descripcion",Descripcion);
         }
      }
      else
         Locaciones.removeItem(indiceEliminar);
   }

   public String getStandardCodigoLocacion(String Nombre)
   {
      // Returns the codigo of the first entry with the name, or null.
      if( !existContainer("Locaciones") ) return null;
      AttrContainer Locaciones = getContainer("Locaciones");
      java.util.Enumeration Enum = Locaciones.getItems();
      while( Enum.hasMoreElements() )
      {
         ContainerItem locacion = (ContainerItem)Enum.nextElement();
         String nombreItem = locacion.getAttribute("nombre");
         if( nombreItem.equals(Nombre) )
         {
            return locacion.getAttribute("codigo");
         }
      }
      return null;
   }

   public String getStandardDescripcionLocacion(String Nombre)
   {
      // Returns the descripcion of the first entry with the name, or null.
      if( !existContainer("Locaciones") ) return null;
      AttrContainer Locaciones = getContainer("Locaciones");
      java.util.Enumeration Enum = Locaciones.getItems();
      while( Enum.hasMoreElements() )
      {
         ContainerItem locacion = (ContainerItem)Enum.nextElement();
         String nombreItem = locacion.getAttribute("nombre");
         if( nombreItem.equals(Nombre) )
         {
            return locacion.getAttribute("descripcion");
         }
      }
      return null;
   }

   /**
    * Upserts a participacion entry keyed by nombre; null arguments leave the entry's existing
    * attributes untouched, so an update only overwrites the fields supplied.
    */
   public ContainerItem setStandardParticipacion(String Nombre,Long Id,String TipoId,String NacionId,String ValorId,String Nombres,String Direccion)
   {
      if( !existContainer("Participaciones") ) addContainer("Participaciones","participacion");
      AttrContainer Participaciones = getContainer("Participaciones");
      ContainerItem nuevaParticipacion = null;
      java.util.Enumeration Enum = Participaciones.getItems();
      while( Enum.hasMoreElements() )
      {
         ContainerItem participacion = (ContainerItem)Enum.nextElement();
         String nombreItem = participacion.getAttribute("nombre");
         if( nombreItem.equals(Nombre) )
            nuevaParticipacion = participacion;
      }
      if( nuevaParticipacion == null )
         nuevaParticipacion = Participaciones.addItem();
      nuevaParticipacion.setAttribute("nombre",Nombre);
      if( Id != null )        nuevaParticipacion.setAttribute("id",Id.toString());
      if( TipoId != null )    nuevaParticipacion.setAttribute("tipo-id",TipoId);
      if( NacionId != null )  nuevaParticipacion.setAttribute("nacion-id",NacionId);
      if( ValorId != null )  nuevaParticipacion.setAttribute("valor-id",ValorId);
      if( Nombres != null )   nuevaParticipacion.setAttribute("nombres",Nombres);
      if( Direccion != null ) nuevaParticipacion.setAttribute("direccion",Direccion);
      return nuevaParticipacion;
   }

   public ContainerItem setStandardParticipacion(String Nombre,Long Id,String TipoId,String NacionId,String ValorId,String Nombres,String Direccion,String CodigoPais)
   {
      // Delegates the upsert, then adds codigo-pais when supplied.
      ContainerItem New = setStandardParticipacion(Nombre,Id,TipoId,NacionId,ValorId,Nombres,Direccion);
      if(CodigoPais != null)
   	   New.setAttribute("codigo-pais", CodigoPais);
      return New;
   }

   /**
    * Same upsert as the Id-based variant but stores a single codigo instead of the identity
    * fields.
    */
   public ContainerItem setStandardParticipacion(String Nombre,String Codigo,String Nombres,String Direccion)
   {
      if( !existContainer("Participaciones") ) addContainer("Participaciones","participacion");
      AttrContainer Participaciones = getContainer("Participaciones");
      ContainerItem nuevaParticipacion = null;
      java.util.Enumeration Enum = Participaciones.getItems();
      while( Enum.hasMoreElements() )
      {
         ContainerItem participacion = (ContainerItem)Enum.nextElement();
         String nombreItem = participacion.getAttribute("nombre");
         if( nombreItem.equals(Nombre) )
            nuevaParticipacion = participacion;
      }
      if( nuevaParticipacion == null )
         nuevaParticipacion = Participaciones.addItem();
      nuevaParticipacion.setAttribute("nombre",Nombre);
      if( Codigo != null ) nuevaParticipacion.setAttribute("codigo",Codigo);
      if( Nombres != null )   nuevaParticipacion.setAttribute("nombres",Nombres);
      if( Direccion != null ) nuevaParticipacion.setAttribute("direccion",Direccion);
      return nuevaParticipacion;
   }

   /**
    * When ValorId and Nombres are both blank, the first entry with the name is removed and null is
    * returned. Otherwise the entry is created or updated only when Nombres is non-blank; with
    * blank Nombres and non-blank ValorId nothing is written and the existing match, or null, is
    * returned.
    */
   public ContainerItem setStandardParticipacion(String Nombre,Long Id,String TipoId,String NacionId,String ValorId,String Nombres,String Direccion,String Comuna,String CodigoPais,Long IdDireccion,String CodigoComuna,String NombrePais)
   {
      if( !existContainer("Participaciones") ) addContainer("Participaciones","participacion");
      AttrContainer Participaciones = getContainer("Participaciones");
      ContainerItem nuevaParticipacion = null;
      boolean eliminar = false;
      int indiceEliminar = 0;
      for(int i=0;i<Participaciones.size();i++)
      {
         ContainerItem participacion = Participaciones.getItem(i);
         String nombreItem = participacion.getAttribute("nombre");
         // The test does not depend on i, so every iteration takes the same branch and the
         // deletion branch never sets nuevaParticipacion.
         if( ValorId.trim().length() == 0 && Nombres.trim().length() == 0 )
         {
            if( nombreItem.equals(Nombre) )
            {
               indiceEliminar = i;
               eliminar = true;
               break;
            }
         }
         else
         {   
            if( nombreItem.equals(Nombre) )
               nuevaParticipacion = participacion;
         }
      }
      if( !eliminar )
      {
        if( Nombres.trim().length() > 0 )
        {
         if( nuevaParticipacion == null )
            nuevaParticipacion = Participaciones.addItem();
         nuevaParticipacion.setAttribute("nombre",Nombre);
         if( Id != null )         nuevaParticipacion.setAttribute("id",Id.toString());
         if( TipoId != null )     nuevaParticipacion.setAttribute("tipo-id",TipoId);
         if( NacionId != null )   nuevaParticipacion.setAttribute("nacion-id",NacionId);
         if( ValorId != null )    nuevaParticipacion.setAttribute("valor-id",ValorId);
         if( Nombres != null )    nuevaParticipacion.setAttribute("nombres",Nombres);
         if( Direccion != null )  nuevaParticipacion.setAttribute("direccion",Direccion);
         if( Comuna != null )     nuevaParticipacion.setAttribute("comuna",Comuna);
         if( CodigoPais != null ) nuevaParticipacion.setAttribute("codigo-pais",CodigoPais);
         // Stored through setLongAttribute, so it can be read back with getLongAttribute.
         if( IdDireccion != null )    nuevaParticipacion.setLongAttribute("id-direccion",IdDireccion );
         if( CodigoComuna != null )   nuevaParticipacion.setAttribute("codigo-comuna",CodigoComuna);
         if( NombrePais != null )     nuevaParticipacion.setAttribute("nombre-pais",NombrePais);
        }
      }
      else
         Participaciones.removeItem(indiceEliminar);
      return nuevaParticipacion;
   }

   public ContainerItem setStandardParticipacion(String Nombre,Long Id,String TipoId,String NacionId,String ValorId,String Nombres,String Direccion,String Comuna,String CodigoPais,Long IdDireccion,String CodigoComuna)
   {
      // Passes null for NombrePais, so that attribute is left as it was on an existing entry.
      ContainerItem New = setStandardParticipacion(Nombre,Id,TipoId,NacionId,ValorId,Nombres,Direccion,Comuna,CodigoPais,IdDireccion,CodigoComuna,null);
      // Null means the entry was deleted or not written, so nothing further is set.
      if( New == null ) return New;
      if(CodigoPais != null)
  	   New.setAttribute("codigo-pais", CodigoPais);
      if( IdDireccion != null )    New.setLongAttribute("id-direccion",IdDireccion );
      if( CodigoComuna != null )   New.setAttribute("codigo-comuna",CodigoComuna);
      return New;
   }

   public ContainerItem setStandardParticipacion(String Nombre,String Codigo,String Nombres,String Direccion,String Comuna,String CodigoPais,Long IdDireccion,String CodigoComuna,String NombrePais)
   {
      // Upsert without the deletion rule of the twelve-argument variant; null arguments leave
      // existing fields in place.
      if( !existContainer("Participaciones") ) addContainer("Participaciones","participacion");
      AttrContainer Participaciones = getContainer("Participaciones");
      ContainerItem nuevaParticipacion = null;
      java.util.Enumeration Enum = Participaciones.getItems();
      while( Enum.hasMoreElements() )
      {
         ContainerItem participacion = (ContainerItem)Enum.nextElement();
         String nombreItem = participacion.getAttribute("nombre");
         if( nombreItem.equals(Nombre) )
            nuevaParticipacion = participacion;
      }
      if( nuevaParticipacion == null )
         nuevaParticipacion = Participaciones.addItem();
      nuevaParticipacion.setAttribute("nombre",Nombre);
      if( Codigo != null )     nuevaParticipacion.setAttribute("codigo",Codigo);
      if( Nombres != null )    nuevaParticipacion.setAttribute("nombres",Nombres);
      if( Direccion != null )  nuevaParticipacion.setAttribute("direccion",Direccion);
      if( Comuna != null )     nuevaParticipacion.setAttribute("comuna",Comuna);
      if( CodigoPais != null ) nuevaParticipacion.setAttribute("codigo-pais",CodigoPais);
      if( IdDireccion != null )    nuevaParticipacion.setLongAttribute("id-direccion",IdDireccion );
      if( CodigoComuna != null )   nuevaParticipacion.setAttribute("codigo-comuna",CodigoComuna);
      if( NombrePais != null )     nuevaParticipacion.setAttribute("nombre-pais",NombrePais);
      return nuevaParticipacion;
   }

   /**
    * Returns the first participacion with the name; entries without a nombre are skipped.
    */
   public ContainerItem getStandardParticipacion(String Nombre)
   {
      if( !existContainer("Participaciones") ) return null;
      AttrContainer Participaciones = getContainer("Participaciones");
      java.util.Enumeration Enum = Participaciones.getItems();
      while( Enum.hasMoreElements() )
      {
         ContainerItem participacion = (ContainerItem)Enum.nextElement();
         String nombreItem = participacion.getAttribute("nombre");
         if( ( nombreItem != null ) && nombreItem.equals(Nombre) )
         {
            return participacion;
         }
      }
      return null;
   }

   /**
    * All entries with the name, in container order; null when the container does not exist and an
    * empty Vector when none match.
    */
   public Vector getStandardParticipaciones(String Nombre)
   {
      if( !existContainer("Participaciones") ) return null;
      AttrContainer Participaciones = getContainer("Participaciones");
      Vector ret = new Vector();
      java.util.Enumeration Enum = Participaciones.getItems();
      while( Enum.hasMoreElements() )
      {
         ContainerItem participacion = (ContainerItem)Enum.nextElement();
         String nombreItem = participacion.getAttribute("nombre");
         if( ( nombreItem != null ) && nombreItem.equals(Nombre) )
         {
            ret.add(participacion);
         }
      }
      return ret;
   }

   public int getStandardParticipacionesCount(String Nombre)
   {
      Vector ret = getStandardParticipaciones(Nombre);
      // Both the missing-container and the no-match cases count as 0.
      return ret == null ? 0 : ret.size();
   }

   public void addObservacion(String obs,Date Fecha,String loginUsuario,String Nombre)
   {
      // Always appends, never updates; the nombre is not checked for duplicates.
      if( !existContainer("Observaciones") ) addContainer("Observaciones","observacion");
      AttrContainer Observaciones = getContainer("Observaciones");
      ContainerItem observacion = Observaciones.addItem();
      observacion.setAttribute("contenido",obs);
      // Seconds precision, read back by getFechaObservacion with the same pattern.
      observacion.setAttribute("fecha", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Fecha));
      observacion.setAttribute("login-usuario",loginUsuario);
      observacion.setAttribute("nombre",Nombre);
   }

   public int getObservacionesCount()
   {
      // Counts every observacion regardless of nombre.
      if( !existContainer("Observaciones") ) return 0;
      AttrContainer Observaciones = getContainer("Observaciones");
      return Observaciones.size();
   }

   public String getContenidoObservacion(int i)
   {
      if( !existContainer("Observaciones") ) return null;
      AttrContainer Observaciones = getContainer("Observaciones");
      // i indexes the Observaciones container in insertion order and must be below
      // getObservacionesCount.
      return Observaciones.getItem(i).getAttribute("contenido");
   }

   public Date getFechaObservacion(int i)
   {
      if( !existContainer("Observaciones") ) return null;
      AttrContainer Observaciones = getContainer("Observaciones");
      try
      {
         // Parse errors are printed and give null.
         return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(Observaciones.getItem(i).getAttribute("fecha"));
      }
      catch(Exception E)
      {
         E.printStackTrace();
         return null;
      }
   }

   public String getLoginUsuarioObservacion(int i)
   {
      if( !existContainer("Observaciones") ) return null;
      AttrContainer Observaciones = getContainer("Observaciones");
      return Observaciones.getItem(i).getAttribute("login-usuario");
   }

   /**
    * First observacion whose nombre matches, or null.
    */
   public ContainerItem getObservacion(String Nombre)
   {
      if( !existContainer("Observaciones") ) return null;
      AttrContainer Observaciones = getContainer("Observaciones");
      java.util.Enumeration Enum = Observaciones.getItems();
      while( Enum.hasMoreElements() )
      {
         ContainerItem observacion = (ContainerItem)Enum.nextElement();
         String nombreItem = observacion.getAttribute("nombre");
         if( nombreItem.equals(Nombre) )
         {
            return observacion;
         }
      }
      return null;
   }

   public String toXML(int Indent)
   {
      // Indentation is cut from this run of spaces: tabs.substring(1,Indent) gives Indent-1
      // spaces, so Indent 4 yields 3 and Indent must be at least 1.
      String tabs = "                                                                                                                                                                                                       ";
      StringBuffer r = new StringBuffer();
      if(attributes != null)
      {
         java.util.Enumeration Enum = attributes.propertyNames();
         while(Enum.hasMoreElements())
         {
            String name = (String)Enum.nextElement();
            String value = attributes.getProperty(name);
            // Each attribute becomes one line, with the value passed through DataCode.
            r.append(tabs.substring(1,Indent) + "<" + name + ">" + DataCode(value) + "</" + name + ">\n" );
         }
      }
      if(containers != null)
      {
         java.util.Enumeration Enum = containers.elements();
         while(Enum.hasMoreElements())
         {
            AttrContainer C = (AttrContainer)Enum.nextElement();
            // Empty containers produce no output; the rest render themselves at the same Indent.
            if(C.size() > 0 )
               r.append( C.toXML(Indent) );
         }
      }
      return r.toString();
   }

   /**
    * Classifies an element by its children: one text child is an attribute, one CDATA child is
    * CDATA, otherwise the first element child marks a container whose item name is that child's
    * name. Example: <x><y/></x> gives container x of y items; <x/> gives NODE_ERROR.
    */
   private int getNodeType(org.w3c.dom.Node nodo)
   {
      org.w3c.dom.NodeList L = nodo.getChildNodes();

      //  Si solo tengo 1 nodo Posiblemente es un atributo
      if(L.getLength() == 1)
      {
         org.w3c.dom.Node Child = L.item(0);
         //   Si el nodo hijo es un Character, esta es un atributo
         if( Child.getNodeType() == org.w3c.dom.Node.TEXT_NODE )
         {
            NombreDelNodo = nodo.getNodeName();
            TextoDelNodo  = Child.getNodeValue();
            return NODE_ATTRIBUTE;
         }
         else
            if( Child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE )
            {
               NombreDelNodo = nodo.getNodeName();
               TextoDelNodo  = Child.getNodeValue();
               return NODE_CDATA;
            }
      }

      //  Busco un Nodo hijo que sea un Container
      for(int i=0;i<L.getLength();i++)
      {
         org.w3c.dom.Node Child = L.item(i);
         if(Child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
         {
            NombreDelNodo = nodo.getNodeName();
            NombreDelNodoHijo = Child.getNodeName();
         	return NODE_CONTAINER;
         }
      }
      //  Hasta el momento no he podido determinar la clase de nodo.
      return NODE_ERROR;
   }

   /**
    * Fills this item from the element children of nodo; text, comments and the DOM attributes of
    * the element are ignored. A repeated element name overwrites the attribute or replaces the
    * container stored earlier.
    */
   protected void fromXMLNode(org.w3c.dom.Node nodo)
   {
      org.w3c.dom.NodeList L = nodo.getChildNodes(); 
      for(int i=0;i<L.getLength();i++)
      {
         org.w3c.dom.Node Child = L.item(i);
         //  Solo interesan los nodos del tipo element
         if(Child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
         {
            // getNodeType must run first: it sets NombreDelNodo, TextoDelNodo and
            // NombreDelNodoHijo, which the cases below read.
            switch( getNodeType(Child) )
            {
               case NODE_ATTRIBUTE:    setAttribute(NombreDelNodo,TextoDelNodo);
                	                    break;
               case NODE_CONTAINER:    AttrContainer C = addContainer(NombreDelNodo,NombreDelNodoHijo);
                                       // The child element is handed to the new container, which
                                       // parses its own items.
                                       C.fromXMLNode( (org.w3c.dom.Element)Child );
                                       break;
               // CDATA text is stored like any other value; DataCode re-wraps it on output if it
               // holds a special character.
               case NODE_CDATA:        setAttribute(NombreDelNodo,TextoDelNodo);
                                       break;
               default:                break;
            }
         }
      }
   }

   /**
    * Same output as toXML except that empty containers are not skipped and, only at Indent 2, the
    * Control, Firmas, versiones and workflow containers are left out.
    */
   public String toXMLOnlyData(int Indent)
   {
      String tabs = "                                                                                                                                                                                                       ";
      StringBuffer r = new StringBuffer();
      if(attributes != null)
      {
         java.util.Enumeration Enum = attributes.propertyNames();
         while(Enum.hasMoreElements())
         {
            String name = (String)Enum.nextElement();
            String value = attributes.getProperty(name);
            r.append(tabs.substring(1,Indent) + "<" + name + ">" + DataCode(value) + "</" + name + ">\n" );
         }
      }
      if(containers != null)
      {
         java.util.Enumeration Enum = containers.elements();
         while(Enum.hasMoreElements())
         {
            AttrContainer C = (AttrContainer)Enum.nextElement();
            boolean export = true;
            // The exclusion is tied to the indent value, so those container names are still
            // written when they occur at any other depth.
            if( Indent == 2 )
            {
               if( C.getName().equals("Control") || C.getName().equals("Firmas") || C.getName().equals("versiones") || C.getName().equals("workflow"))
                  export = false;
            }
            if( export )
               r.append( C.toXML(Indent) );
         }
      }
      return r.toString();
   }
   
   /**
    * Example: "a<b" becomes "<![CDATA[a<b]]>"; text without any of the six characters is returned
    * unchanged.
    */
   public String DataCode(String st)
   {
      for( int i = 0; i < CDATA_SIZE; i++ )
      {
         String s = cdatas[i];
         if( st.indexOf(s) != -1 )
         {
            return( "<![CDATA[" + st + "]]>" );
         }
      }
      return st;
   }

/*******************************************************************************
 *   VERSIONAMIENTO
 *******************************************************************************/

   public void setDocument(documentWrapper d) { document = d; }
   /**
    * Returns whatever setDocument last stored, or null.
    */
   public documentWrapper getDocument() { return document; }

   //
   // Eliminación de atributo
   //
   private void anotaEliminacionAtributo(AttrContainer changes,String propName,String valorAntiguo)
   {
      // Records the removed name and its old value, which reversaEliminacionAtributo puts back.
      ContainerItem cambio = changes.addItem();
      cambio.setAttribute("tipo","borra-atributo");
      cambio.setAttribute("nombre",propName);
      cambio.setAttribute("valor",valorAntiguo);
   }

   private void reversaEliminacionAtributo(ContainerItem destino,ContainerItem cambio)
   {
      String nombreAtributo = cambio.getAttribute("nombre");
      String valor          = cambio.getAttribute("valor");
      // Written through setAttribute, so the recorded name is routed by the same rules as on
      // write.
      destino.setAttribute(nombreAtributo,valor);
   }
   
   //
   // Modificación de atributo
   //
   private void anotaModificacionAtributo(AttrContainer changes,String propName,String valorAntiguo)
   {
      // Only the previous value is kept; reversal restores it and does not need the new value.
      ContainerItem cambio = changes.addItem();
      cambio.setAttribute("tipo","modifica-atributo");
      cambio.setAttribute("nombre",propName);
      cambio.setAttribute("valor-anterior",valorAntiguo);
   }

   private void reversaModificacionAtributo(ContainerItem destino,ContainerItem cambio)
   {
      String nombreAtributo = cambio.getAttribute("nombre");
      String valor          = cambio.getAttribute("valor-anterior");
      // Overwrites the newer value with the recorded earlier one.
      destino.setAttribute(nombreAtributo,valor);
   }
   
   //
   // Inserción de atributo 
   //
   private void anotaInsercionAtributo(AttrContainer changes,String propName)
   {
      // An added attribute needs only its name, since reversal removes it.
      ContainerItem cambio = changes.addItem();
      cambio.setAttribute("tipo","agrega-atributo");
      cambio.setAttribute("nombre",propName);
   }

   private void reversaInsercionAtributo(ContainerItem destino,ContainerItem cambio)
   {
      String nombreAtributo = cambio.getAttribute("nombre");
      // unsetAttribute is not routed, so only a directly stored key is removed.
      destino.unsetAttribute(nombreAtributo);
   }
   
   //
   // Eliminación de contenedor
   //
   private void anotaEliminacionContenedor(AttrContainer changes,AttrContainer cAntiguo)
   {
      // A deleted container is saved as its name, item name and, for each old item, a change list
      // from comparing it against a new documentWrapper, so the old item's attributes absent there
      // are recorded as deletions that replay into a full copy.
      ContainerItem cambio = changes.addItem();
      cambio.setAttribute("tipo","borra-contenedor");
      cambio.setAttribute("nombre-contenedor", cAntiguo.getName());
      cambio.setAttribute("nombre-item",       cAntiguo.getItemName());
      AttrContainer items = cambio.addContainer("items","item");
      ContainerItem nuevoItemVacio = new documentWrapper("items","1.0");
      for( int i = 0; i < cAntiguo.size(); i++ )
      {
         ContainerItem itemAntiguo = cAntiguo.getItem(i);
         ContainerItem item = items.addItem();
         AttrContainer controlCambios = item.addContainer("control-cambios","cambio");
         // Argument order is new then old, matching compareVersion's parameters.
         compareVersion(nuevoItemVacio,itemAntiguo,controlCambios);
      }
   }
   
   /**
    * Rebuilds the deleted container under its recorded names and refills each item by replaying
    * its saved change list on a fresh item.
    */
   private void reversaEliminacionContenedor(ContainerItem item, ContainerItem cambio)
   {
      String nombreContenedor = cambio.getAttribute("nombre-contenedor");
      String nombreItems     = cambio.getAttribute("nombre-item");
      // addContainer replaces any container already present under that name.
      AttrContainer nuevoContenedor = item.addContainer(nombreContenedor,nombreItems);
      AttrContainer itemsCambios = cambio.getContainer("items");
      for( int i = 0; i < itemsCambios.size(); i++ )
      {
         ContainerItem itemCambios = itemsCambios.getItem(i);
         ContainerItem nuevoItem = nuevoContenedor.addItem();
         reversaCambios(nuevoItem,itemCambios);
      }
   }
   
   //
   // Modificación de contenedor
   //
   private void anotaModificacionContenedor(AttrContainer changes,AttrContainer cAntiguo,AttrContainer cNuevo)
   {
      // Records three parts: full snapshots of items past the new size, a count of items added at
      // the end, and per-index diffs for shared positions whose items differ. Example: old 5 and
      // new 3 snapshots indexes 3 and 4 and compares 0 to 2.
      ContainerItem cambio = changes.addItem();
      cambio.setAttribute("tipo","modifica-contenedor");
      cambio.setAttribute("nombre-contenedor", cAntiguo.getName());
      int n = cNuevo.size();
      if( cNuevo.size() < cAntiguo.size() )
      {
         AttrContainer itemsEliminados = cambio.addContainer("items-eliminados","item");
         ContainerItem nuevoItemVacio = new documentWrapper("items","1.0");
         for( int i = cNuevo.size(); i < cAntiguo.size(); i++ )
         {
            ContainerItem itemAntiguo = cAntiguo.getItem(i);
            ContainerItem item = itemsEliminados.addItem();
            AttrContainer controlCambios = item.addContainer("control-cambios","cambio");
            compareVersion(nuevoItemVacio,itemAntiguo,controlCambios);
         }
      }
      if( cNuevo.size() > cAntiguo.size() )
      {
         // Example: old 2 and new 4 records numero-items-agregados 2 and compares only indexes 0
         // and 1.
         n = cAntiguo.size();
         cambio.setLongAttribute("numero-items-agregados",new Long(cNuevo.size()-cAntiguo.size()));
      }
      AttrContainer itemsModificados = cambio.addContainer("items-modificados","item");
      for( int i = 0; i < n ; i++ )
      {
         ContainerItem itemAntiguo = cAntiguo.getItem(i);
         ContainerItem itemNuevo   = cNuevo.getItem(i);
         // Uses ContainerItem.equals, so items whose values differ only after the last "." are not
         // recorded.
         if( !itemNuevo.equals(itemAntiguo) )
         {
            ContainerItem item = itemsModificados.addItem();
            item.setLongAttribute("numero-item",new Long(i));
            AttrContainer controlCambios = item.addContainer("control-cambios","cambio");
            compareVersion(itemNuevo,itemAntiguo,controlCambios);
         }
      }
   }
   
   /**
    * Undoes a modifica-contenedor entry on the same-named container: removed items are appended
    * again, items added at the end are dropped from the end, and the recorded indexes are reverted
    * in place.
    */
   private void reversaModificacionContenedor(ContainerItem item, ContainerItem cambio)
   {
      String nombreContenedor = cambio.getAttribute("nombre-contenedor");
      AttrContainer contenedor = item.getContainer(nombreContenedor);
      AttrContainer itemsEliminados = cambio.getContainer("items-eliminados");
      if( itemsEliminados != null )
      {
         // Snapshots were taken in index order from the old tail, so appending them in order puts
         // each back at its old position.
         for( int i = 0; i < itemsEliminados.size(); i++ )
         {
            ContainerItem itemEliminado = itemsEliminados.getItem(i);
            ContainerItem nuevoItem = contenedor.addItem();
            reversaCambios(nuevoItem,itemEliminado);
         }
      }
      Long nItemsAgregados = cambio.getLongAttribute("numero-items-agregados");
      if( nItemsAgregados != null )
      {
         for( int i = 0; i < nItemsAgregados.intValue(); i++ )
         {
            // Removes from the end one at a time; added items were recorded only as a count
            // because they sat after the old size.
            contenedor.removeItem(contenedor.size()-1);
         }
      }
      AttrContainer itemsModificados = cambio.getContainer("items-modificados");
      if( itemsModificados != null )
      {
         for( int i = 0; i < itemsModificados.size(); i++ )
         {
            ContainerItem itemModificado = itemsModificados.getItem(i);
            // Recorded indexes are below both sizes, so they stay valid after the tail changes
            // above.
            int numeroItem = itemModificado.getLongAttribute("numero-item").intValue();
            ContainerItem itemAReversar = contenedor.getItem(numeroItem);
            reversaCambios(itemAReversar,itemModificado);
         }
      }
   }
   
   //
   // Inserción de contenedor
   //
   private void anotaInsercionContenedor(AttrContainer changes,AttrContainer cNuevo)
   {
      ContainerItem cambio = changes.addItem();
      cambio.setAttribute("tipo","agrega-contenedor");
      cambio.setAttribute("nombre-contenedor", cNuevo.getName());
   }
   
   private void reversaInsercionContenedor(ContainerItem item, ContainerItem cambio)
   {
      String nombreContenedor = cambio.getAttribute("nombre-contenedor");
      // Only removes when the container exists, so replaying the same entry twice is harmless.
      if( item.getContainer(nombreContenedor) != null )
         item.removeContainer(nombreContenedor);
   }
   
   //
   // Comparación de version
   //
   public void compareVersion(ContainerItem newVersion,ContainerItem oldVersion, AttrContainer changes)
   {
      // Tracks every attribute and container name already handled so the second pass over each map
      // records only names new in newVersion; attribute and container names share this table.
      java.util.Hashtable atributosRevisados = new java.util.Hashtable();
      java.util.Enumeration props  = oldVersion.getAttributes().propertyNames();
      while(props.hasMoreElements())
      {
         String propName = (String)props.nextElement();
         String valorAntiguo = oldVersion.getAttribute(propName);
         String valorNuevo   = newVersion.getAttribute(propName);
         if( valorNuevo == null )
         {
            anotaEliminacionAtributo(changes,propName,valorAntiguo);
         }
         else
         {
            // Exact String comparison, unlike equals(Object), which ignores text after the last
            // ".".
            if( !valorAntiguo.equals(valorNuevo) )
               anotaModificacionAtributo(changes,propName,valorAntiguo);
         }
         atributosRevisados.put(propName,new Integer(0));
      }
      props  = newVersion.getAttributes().propertyNames();
      while(props.hasMoreElements())
      {
         String propName = (String)props.nextElement();
         if( atributosRevisados.get(propName) == null )
         {
            anotaInsercionAtributo(changes,propName);
            atributosRevisados.put(propName,new Integer(0));
         }
      }
      java.util.Enumeration Enum  = oldVersion.getContainers().keys();
      while( Enum.hasMoreElements() )
      {
         String k = (String)Enum.nextElement();
         AttrContainer cAntiguo =  oldVersion.getContainer(k);
         // Empty containers count as absent: an old empty container is ignored, and a new
         // non-empty one under that name is recorded as an insertion in the last pass.
         if( cAntiguo.size() > 0 )
         {
            AttrContainer cNuevo = newVersion.getContainer(k);
            if( cNuevo == null || cNuevo.size() == 0 )
               anotaEliminacionContenedor(changes,cAntiguo);
            else
            {
               // AttrContainer.equals decides whether a detailed modification entry is needed.
               if( !cAntiguo.equals(cNuevo) )
               {
                  anotaModificacionContenedor(changes,cAntiguo,cNuevo);
               }
            }
            atributosRevisados.put(k,new Integer(0));
         }
      }
      Enum  = newVersion.getContainers().keys();
      while( Enum.hasMoreElements() )
      {
         String k = (String)Enum.nextElement();
         if( atributosRevisados.get(k) == null )
         {
            AttrContainer cNuevo   = newVersion.getContainer(k);
            if( cNuevo.size() > 0 )
            {
               anotaInsercionContenedor(changes,cNuevo);
               atributosRevisados.put(k,new Integer(0));
            }
         }
      }
   }
   
   /**
    * Applies each entry of cambiosVersion's control-cambios list to item in recorded order and
    * returns the same, now changed, item. Unknown tipo values are ignored, and without the list
    * the item is returned untouched.
    */
   public ContainerItem reversaCambios(ContainerItem item,ContainerItem cambiosVersion)
   {
      AttrContainer cambios = cambiosVersion.getContainer("control-cambios");
      if( cambios == null ) return item;
      for(int i=0;i<cambios.size();i++)
      {
         ContainerItem cambio = cambios.getItem(i);
         String tipo = cambio.getAttribute("tipo");
         if( tipo.equals("borra-atributo") )
            reversaEliminacionAtributo(item,cambio);
         if( tipo.equals("modifica-atributo") )
            reversaModificacionAtributo(item,cambio);
         if( tipo.equals("agrega-atributo") )
            reversaInsercionAtributo(item,cambio);
         if( tipo.equals("borra-contenedor") )
            reversaEliminacionContenedor(item,cambio);
         if( tipo.equals("modifica-contenedor") )
            reversaModificacionContenedor(item,cambio);
         if( tipo.equals("agrega-contenedor") )
            reversaInsercionContenedor(item,cambio);
      }
      return item;
   }
   
   /**
    * Checks only attribute names found in this item against o, so extra attributes in o do not
    * matter; containers must match in count and each one by AttrContainer.equals.
    */
   public boolean equals(Object o)
   {
      if( o == null ) return false;
      if( !( o instanceof ContainerItem ) ) return false;
      ContainerItem item = (ContainerItem)o;
      java.util.Enumeration props  = getAttributes().propertyNames();
      while(props.hasMoreElements())
      {
         String propName = (String)props.nextElement();
         int sepNuevo = 0;
         String valorNuevo   = getAttribute(propName);
         String valorAntiguo = item.getAttribute(propName);
         if( valorNuevo != null )
         {
            sepNuevo = valorNuevo.length();
            // lastIndexOf returns -1 with no dot and 0 for a leading dot, and neither case
            // truncates.
            sepNuevo = valorNuevo.lastIndexOf(".",sepNuevo);
         }
         int sepAntiguo = 0;
         if( valorAntiguo != null )
         {
            sepAntiguo = valorAntiguo.length();
            sepAntiguo = valorAntiguo.lastIndexOf(".",sepAntiguo);
         }
         if( ( sepNuevo > 0 || sepAntiguo > 0 ) )
         {
            // Cutting at the last dot makes "10.5" and "10.75" both "10" and therefore equal;
            // "abc.txt" and "abc.doc" also compare equal.
            if( sepNuevo > 0 ) valorNuevo   = valorNuevo.substring(0,sepNuevo);
            if( sepAntiguo > 0 ) valorAntiguo = valorAntiguo.substring(0,sepAntiguo);
         }
         if( !valorNuevo.equals(valorAntiguo) )
            return false;
      }
      if( getContainers().size() != item.getContainers().size() )
         return false;
      java.util.Enumeration Enum  = getContainers().keys();
      while( Enum.hasMoreElements() )
      {
         String k = (String)Enum.nextElement();
         AttrContainer c =  getContainer(k);
         if( !c.equals(item.getContainer(k)) )
            return false;
      }
      return true;
   }
   
   /**
    * True when defItem's atributos container holds an item whose nombre equals attributeName; a
    * null argument or a missing container gives false.
    */
   private boolean esAtributoDef(ContainerItem defItem,String attributeName)
   {
    if(defItem == null || attributeName == null)
    {
        return false;
    }
    AttrContainer contAtributos = defItem.getContainer("atributos");
    if(contAtributos == null)
    {
        return false;
    }

   for(int i=0;i < contAtributos.size() ; i++)
   {
        ContainerItem valor = contAtributos.getItem(i);
        if(valor.getAttribute("nombre").equals(attributeName))
        {
                return true;
        }
   }
    return false;
   }
  
   /**
    * Implementa la igualdad solo para metadatos segun lo especificado en los item de definicion 
    */
   public boolean equals(Object o,ContainerItem defItem)
   {
      // Compares only attributes listed in defItem. A pair that both parse as dd-MM-yyyy dates is
      // compared as timestamps, a pair that both parse as numbers as Doubles, anything else as
      // trimmed, upper-cased text, where a value missing from o means unequal.
      if( o == null ) return false;
      if( !( o instanceof ContainerItem ) ) return false;
      ContainerItem item = (ContainerItem)o;
      java.util.Enumeration props  = getAttributes().propertyNames();
      while(props.hasMoreElements())
      {
         String propName = (String)props.nextElement();
         if(!esAtributoDef(defItem,propName))
         	continue;
         int sepNuevo = 0;
         String valorNuevo   = getAttribute(propName);
         String valorAntiguo = item.getAttribute(propName);

		 Timestamp FValorNuevo   = getSQLDateAttribute(propName);
		 Timestamp FValorAntiguo = item.getSQLDateAttribute(propName);
		 Double DValorAntiguo = getDoubleAttribute(propName);
		 Double DValorNuevo   = item.getDoubleAttribute(propName);
         
		 
         if(FValorNuevo != null && FValorAntiguo != null)
         {
        	 if(!FValorNuevo.equals(FValorAntiguo))
         	 {
         		return false;
         	 }
         }
         else if(DValorAntiguo != null && DValorNuevo != null)
         {
           	 // Numeric equality: "1.0" and "1" give equal Double values, although their text
           	 // differs.
           	 if(!DValorAntiguo.equals(DValorNuevo))
             {
            	 return false;
             }
         }
         else if(valorAntiguo == null || !valorNuevo.trim().toUpperCase().equals(valorAntiguo.trim().toUpperCase()))
         {
            return false;
         }
      }

      // Unlike equals(Object), container counts are not compared, so containers present only in o
      // are never examined.
      java.util.Enumeration Enum  = getContainers().keys();
      while( Enum.hasMoreElements() )
      {
         String k = (String)Enum.nextElement();
         AttrContainer c =  getContainer(k);
         // Each container is compared with the same definition item, so the attribute filter also
         // applies at nested levels.
         if( !c.equals(item.getContainer(k),defItem) )
            return false;
      }
      return true;
   }
   
}
