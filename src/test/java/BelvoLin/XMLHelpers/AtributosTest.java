/*
 * Tests typed attribute setters and getters on ContainerItem and documentWrapper, filtered lookups
 * driven by a filter document, and the standard sections for dates, locations, participations and
 * observations. Typed values are stored as formatted text, so the assertions read them back both
 * as strings and as typed values, and unparseable or absent values come back as null. The filter
 * tests share one XML filter definition and the two-person contract built by personas(). One of
 * them runs the same filters on a document loaded from a parsed DOM.
 */
package BelvoLin.XMLHelpers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * Atributos tipados, busqueda filtrada y secciones estandar.
 */
class AtributosTest {

  /**
   * GregorianCalendar months are zero-based, so the month argument 11 appears as 12 in the
   * formatted strings asserted below.
   */
  private static final Date FECHA = new GregorianCalendar( 2026 , 11 , 17 , 9 , 30 , 15 ).getTime();
  /**
   * Same day at midnight: the default date format drops the time, so reading a date attribute back
   * yields this value rather than FECHA.
   */
  private static final Date DIA = new GregorianCalendar( 2026 , 11 , 17 ).getTime();
  /**
   * Same instant cut to the minute: the date-time format keeps hours and minutes but not seconds,
   * so the 15 seconds of FECHA are lost on the round trip.
   */
  private static final Date MINUTO = new GregorianCalendar( 2026 , 11 , 17 , 9 , 30 ).getTime();

  // Atributos tipados
  @Test
  void atributosTipados() {
    ContainerItem i = new ContainerItem();
    i.setDateAttribute( "emision" , FECHA );
    // Without a pattern the date is written as dd-MM-yyyy, as the expected string shows.
    assertEquals( "17-12-2026" , i.getAttribute( "emision" ));
    assertEquals( DIA , i.getDateAttribute( "emision" ));
    // getSQLDateAttribute returns a java.sql.Timestamp, so equality is checked against a Timestamp
    // built from DIA rather than against the Date itself.
    assertEquals( new Timestamp( DIA.getTime()) , i.getSQLDateAttribute( "emision" ));
    // An explicit pattern replaces the default format for this attribute only.
    i.setDateAttribute( "vence" , FECHA , "yyyy/MM/dd" );
    assertEquals( "2026/12/17" , i.getAttribute( "vence" ));
    // Date-time values are written as dd-MM-yyyy HH:mm, dropping the seconds.
    i.setDateTimeAttribute( "hora" , FECHA );
    assertEquals( "17-12-2026 09:30" , i.getAttribute( "hora" ));
    assertEquals( MINUTO , i.getDateTimeAttribute( "hora" ));
    assertEquals( new Timestamp( MINUTO.getTime()) , i.getSQLDateTimeAttribute( "hora" ));
    // Numeric setters store text; the getters return boxed values, which is why they can also
    // return null.
    i.setLongAttribute( "cantidad" , 12L );
    assertEquals( 12L , i.getLongAttribute( "cantidad" ));
    i.setDoubleAttribute( "precio" , 2.5 );
    assertEquals( 2.5 , i.getDoubleAttribute( "precio" ));
    i.setFloatAttribute( "peso" , 1.25f );
    assertEquals( 1.25f , i.getFloatAttribute( "peso" ));
  }

  @Test
  void valorIlegibleOFaltanteEsNull() {
    ContainerItem i = new ContainerItem();
    // This value is neither a valid date nor a valid number.
    i.setAttribute( "malo" , "José" );
    // For both the unreadable value and a name never set, every typed getter returns null instead
    // of throwing.
    for( String nombre : new String[] { "malo" , "falta" } ) {
      assertNull( i.getDateAttribute( nombre ));
      assertNull( i.getSQLDateAttribute( nombre ));
      assertNull( i.getDateTimeAttribute( nombre ));
      assertNull( i.getSQLDateTimeAttribute( nombre ));
      assertNull( i.getLongAttribute( nombre ));
      assertNull( i.getDoubleAttribute( nombre ));
      assertNull( i.getFloatAttribute( nombre ));
    }
  }

  @Test
  void atributosTipadosEnRuta() {
    documentWrapper d = new documentWrapper( "T" , "1" );
    // Typed setters accept container paths of the form Container/item:index:attribute, creating
    // the container and items as needed; indexes 0 and 1 here give two items.
    d.setDateAttribute( "Plazos/plazo:0:vence" , FECHA , "yyyy-MM-dd" );
    d.setDateAttribute( "Plazos/plazo:1:inicio" , FECHA );
    d.setDateTimeAttribute( "Plazos/plazo:1:hora" , FECHA );
    d.setLongAttribute( "Plazos/plazo:1:dias" , 30L );
    d.setDoubleAttribute( "Plazos/plazo:1:tasa" , 1.5 );
    d.setFloatAttribute( "Plazos/plazo:1:peso" , 0.5f );
    // The explicit pattern is honoured on the path variant too.
    assertEquals( "2026-12-17" , d.getAttribute( "Plazos/plazo:0:vence" ));
    assertEquals( DIA , d.getDateAttribute( "Plazos/plazo:1:inicio" ));
    assertEquals( MINUTO , d.getDateTimeAttribute( "Plazos/plazo:1:hora" ));
    assertEquals( 30L , d.getLongAttribute( "Plazos/plazo:1:dias" ));
    assertEquals( 1.5 , d.getDoubleAttribute( "Plazos/plazo:1:tasa" ));
    assertEquals( 0.5f , d.getFloatAttribute( "Plazos/plazo:1:peso" ));
  }

  // Busqueda filtrada
  private static final String FILTROS = "<Documento tipo=\"filtro\" version=\"1\"><filtros>"
      + "<filtro><nombre-filtro>comprador</nombre-filtro><nombre-contenedor>personas</nombre-contenedor>"
      + "<nombre-atributo>rol</nombre-atributo><valor-atributo>comprador</valor-atributo></filtro>"
      + "<filtro><nombre-filtro>segundo</nombre-filtro><nombre-contenedor>personas</nombre-contenedor><indice-item>1</indice-item></filtro>"
      + "<filtro><nombre-filtro>casaComprador</nombre-filtro><nombre-contenedor>personas</nombre-contenedor>"
      + "<nombre-atributo>rol</nombre-atributo><valor-atributo>comprador</valor-atributo><nombre-subfiltro>casa</nombre-subfiltro></filtro>"
      + "<filtro><nombre-filtro>casa</nombre-filtro><nombre-contenedor>direcciones</nombre-contenedor>"
      + "<nombre-atributo>tipo</nombre-atributo><valor-atributo>casa</valor-atributo><nombre-subfiltro> </nombre-subfiltro></filtro>"
      + "<filtro><nombre-filtro>nadie</nombre-filtro><nombre-contenedor>personas</nombre-contenedor>"
      + "<nombre-atributo>rol</nombre-atributo><valor-atributo>notario</valor-atributo></filtro>"
      + "<filtro><nombre-filtro>fuera</nombre-filtro><nombre-contenedor>personas</nombre-contenedor><indice-item>5</indice-item></filtro>"
      + "<filtro><nombre-filtro>sinContenedor</nombre-filtro><nombre-contenedor>otros</nombre-contenedor><indice-item>0</indice-item></filtro>"
      + "</filtros></Documento>";

  /**
   * Two persons sit at indexes 0 and 1 under personas; only the index-1 buyer gets a nested
   * direcciones container, whose index-1 entry has tipo casa.
   */
  private static documentWrapper personas() {
    documentWrapper d = new documentWrapper( "Contrato" , "1" );
    d.setAttribute( "personas/persona:0:rol" , "vendedor" );
    d.setAttribute( "personas/persona:0:nombre" , "Luis" );
    d.setAttribute( "personas/persona:1:rol" , "comprador" );
    d.setAttribute( "personas/persona:1:nombre" , "José Muñoz" );
    // getItem returns the live item, so the attributes set on it end up inside d, as the filter
    // test reading calle through d shows.
    ContainerItem comprador = d.getContainer( "personas" ).getItem( 1 );
    comprador.setAttribute( "direcciones/direccion:0:tipo" , "oficina" );
    comprador.setAttribute( "direcciones/direccion:1:tipo" , "casa" );
    comprador.setAttribute( "direcciones/direccion:1:calle" , "Sol 1" );
    return d;
  }

  @Test
  void busquedaFiltrada() throws Exception {
    documentWrapper d = personas();
    // The filter document defines named filters by container, attribute/value match, item index
    // and an optional subfilter name; getAttribute(filter, attr) resolves the filter to one item
    // and reads attr from it.
    d.setFilter( new documentWrapper( FILTROS ));
    // comprador matches the item whose rol equals comprador, which is index 1.
    assertEquals( "José Muñoz" , d.getAttribute( "comprador" , "nombre" ));
    // segundo selects by indice-item 1 and reaches the same item.
    assertEquals( "José Muñoz" , d.getAttribute( "segundo" , "nombre" ));
    // casaComprador first finds the buyer, then applies subfilter casa inside that item's
    // direcciones container, choosing the entry whose tipo is casa.
    assertEquals( "Sol 1" , d.getAttribute( "casaComprador" , "calle" ));
    assertEquals( "personas" , d.searchFilter( "segundo" ).getNombreContenedor());
    // casa declares a subfilter name of a single space, and searchFilter reports it as null, so a
    // blank subfilter name counts as none.
    assertNull( d.searchFilter( "casa" ).getNombreSubFiltro());
    // An unknown filter name yields null.
    assertNull( d.searchFilter( "inexistente" ));
  }

  @Test
  void filtroSinCoincidenciaDaVacio() throws Exception {
    documentWrapper d = personas();
    d.setFilter( new documentWrapper( FILTROS ));
    // No item matches, index 5 is past the two items, and container otros does not exist; each
    // case yields an empty string, unlike path lookups, which return null.
    assertEquals( "" , d.getAttribute( "nadie" , "nombre" ));
    assertEquals( "" , d.getAttribute( "fuera" , "nombre" ));
    assertEquals( "" , d.getAttribute( "sinContenedor" , "nombre" ));
  }

  @Test
  void filtroSobreDocumentoLeidoPorDOM() throws Exception {
    // The contract is serialized, reparsed with the JDK DOM builder and wrapped, and the nested
    // subfilter must still resolve on this copy.
    documentWrapper d = new documentWrapper( DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse( new InputSource( new StringReader( personas().toXML()))));
    d.setFilter( new documentWrapper( FILTROS ));
    assertEquals( "José Muñoz" , d.getAttribute( "comprador" , "nombre" ));
    assertEquals( "Sol 1" , d.getAttribute( "casaComprador" , "calle" ));
  }

  // Secciones estandar
  @Test
  void fechasEstandar() {
    // Assigning a documentWrapper to a ContainerItem variable shows the standard-section helpers
    // are inherited by documents.
    ContainerItem d = new documentWrapper( "T" , "1" );
    // Standard dates go into a Fechas container, one item per name, with the formatted value under
    // valor.
    d.setStandardFecha( "emision" , FECHA );
    // With this pattern the time is kept to the minute, and the same pattern must be passed when
    // reading it back.
    d.setStandardFecha( "vence" , FECHA , "yyyy-MM-dd HH:mm" );
    assertEquals( new Timestamp( DIA.getTime()) , d.getStandardFecha( "emision" ));
    assertEquals( new Timestamp( MINUTO.getTime()) , d.getStandardFecha( "vence" , "yyyy-MM-dd HH:mm" ));
    // Setting an existing name again overwrites its item in place: the count stays 2 and item 0,
    // emision, holds the new value.
    d.setStandardFecha( "emision" , new GregorianCalendar( 2027 , 0 , 2 ).getTime());
    assertEquals( 2 , d.getContainer( "Fechas" ).size());
    assertEquals( "02-01-2027" , d.getAttribute( "Fechas/fecha:0:valor" ));
    // An unknown name, or an item with no Fechas container at all, returns null.
    assertNull( d.getStandardFecha( "otra" ));
    assertNull( new ContainerItem().getStandardFecha( "emision" ));
  }

  @Test
  void locacionesEstandar() {
    ContainerItem d = new ContainerItem();
    // Standard locations live in a Locaciones container keyed by name, each with a code and a
    // description.
    d.setStandardLocacion( "origen" , "CL-13" , "Región de Ñuble" );
    d.setStandardLocacion( "destino" , "CL-05" , "Valparaíso" );
    // Re-setting origen replaces its code and description instead of adding a third item.
    d.setStandardLocacion( "origen" , "CL-16" , "Ñuble" );
    assertEquals( "CL-16" , d.getStandardCodigoLocacion( "origen" ));
    assertEquals( "Ñuble" , d.getStandardDescripcionLocacion( "origen" ));
    assertEquals( 2 , d.getContainer( "Locaciones" ).size());
    // With an empty description nothing is stored, so otro is never created; the later count of 1
    // confirms it was not added.
    d.setStandardLocacion( "otro" , "X" , "" );
    assertNull( d.getStandardCodigoLocacion( "otro" ));
    // A blank code together with an empty description removes the existing origen item, leaving
    // only destino.
    d.setStandardLocacion( "origen" , " " , "" );
    assertNull( d.getStandardCodigoLocacion( "origen" ));
    assertEquals( "Valparaíso" , d.getStandardDescripcionLocacion( "destino" ));
    assertEquals( 1 , d.getContainer( "Locaciones" ).size());
  }

  @Test
  void participacionesEstandar() {
    ContainerItem d = new ContainerItem();
    // Participations go into a Participaciones container with one item per role; this form fills
    // the id, names and other identity fields.
    d.setStandardParticipacion( "comprador" , 7L , "RUT" , "CL" , "11-1" , "José Muñoz" , "Sol 1" );
    // Calling again for the same role merges into the existing item: the earlier id and names
    // survive the null arguments and the role still has one entry.
    d.setStandardParticipacion( "comprador" , null , null , null , null , null , null , "CL" );
    ContainerItem comprador = d.getStandardParticipacion( "comprador" );
    assertEquals( "7" , comprador.getAttribute( "id" ));
    assertEquals( "José Muñoz" , comprador.getAttribute( "nombres" ));
    assertEquals( "CL" , comprador.getAttribute( "codigo-pais" ));
    // The short form takes code, names and address; the longer notario form adds address details,
    // where the Long is stored as id-direccion.
    d.setStandardParticipacion( "testigo" , "T1" , "Ana" , "Luna 2" );
    d.setStandardParticipacion( "notario" , "N1" , "Eva" , "Mar 3" , "Ñuñoa" , "CL" , 9L , "13120" , "Chile" );
    assertEquals( "T1" , d.getStandardParticipacion( "testigo" ).getAttribute( "codigo" ));
    assertEquals( "9" , d.getStandardParticipacion( "notario" ).getAttribute( "id-direccion" ));
    assertEquals( "Chile" , d.getStandardParticipacion( "notario" ).getAttribute( "nombre-pais" ));
    // Three distinct roles give three items, since repeated comprador calls did not add one.
    assertEquals( 3 , d.getContainer( "Participaciones" ).size());
    assertEquals( 1 , d.getStandardParticipacionesCount( "comprador" ));
    assertEquals( 0 , d.getStandardParticipacionesCount( "nadie" ));
    // Without a Participaciones container the list getter returns null while the count returns 0.
    assertNull( new ContainerItem().getStandardParticipaciones( "comprador" ));
    assertEquals( 0 , new ContainerItem().getStandardParticipacionesCount( "comprador" ));
  }

  @Test
  void participacionCompletaYReglaDeBorrado() {
    ContainerItem d = new ContainerItem();
    // The full form returns the stored item, so its attributes can be checked directly; the aval
    // form below has one value fewer and stops at codigo-comuna.
    ContainerItem vendedor = d.setStandardParticipacion( "vendedor" , 1L , "RUT" , "CL" , "22-2" , "Luis" , "Luna 2" , "Ñuñoa" , "CL" , 4L , "13120" , "Chile" );
    assertEquals( "Ñuñoa" , vendedor.getAttribute( "comuna" ));
    assertEquals( "Chile" , vendedor.getAttribute( "nombre-pais" ));
    ContainerItem aval = d.setStandardParticipacion( "aval" , 2L , "RUT" , "CL" , "33-3" , "Eva" , "Mar 3" , "Providencia" , "CL" , 5L , "13123" );
    assertEquals( "5" , aval.getAttribute( "id-direccion" ));
    assertEquals( "13123" , aval.getAttribute( "codigo-comuna" ));
    // A blank names value, even with an identifier given, makes the setter store nothing and
    // return null.
    assertNull( d.setStandardParticipacion( "otro" , null , null , null , "44-4" , " " , null , null , null , null , null ));
    assertNull( d.getStandardParticipacion( "otro" ));
    // For an existing role the same rule removes its item, so only aval remains.
    assertNull( d.setStandardParticipacion( "vendedor" , null , null , null , "" , " " , null , null , null , null , null , null ));
    assertNull( d.getStandardParticipacion( "vendedor" ));
    assertEquals( 1 , d.getContainer( "Participaciones" ).size());
  }

  @Test
  void observaciones() {
    ContainerItem d = new ContainerItem();
    // Observations are appended in order and read back by index; the count is 0 before any is
    // added.
    assertEquals( 0 , d.getObservacionesCount());
    d.addObservacion( "Revisar año" , FECHA , "ana" , "revision" );
    d.addObservacion( "Aprobado" , DIA , "luis" , "revision" );
    assertEquals( 2 , d.getObservacionesCount());
    assertEquals( "Revisar año" , d.getContenidoObservacion( 0 ));
    // The stored date keeps the seconds, unlike date attributes, since FECHA comes back unchanged.
    assertEquals( FECHA , d.getFechaObservacion( 0 ));
    assertEquals( "luis" , d.getLoginUsuarioObservacion( 1 ));
    // Both observations have type revision and lookup by type returns index 0, the earlier one.
    assertEquals( "Revisar año" , d.getObservacion( "revision" ).getAttribute( "contenido" ));
    assertNull( d.getObservacion( "otra" ));
  }
}
