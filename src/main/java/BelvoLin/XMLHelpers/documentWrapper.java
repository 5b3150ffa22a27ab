package BelvoLin.XMLHelpers;

import Z3.Signature.Firmador;
import Z3.Signature.Verificador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * <p>Title: Sistema de Gestion y Control de Documentos</p>
 * <p>Description: Gestor de documentos usando XML, con posibilidades de versionado y firmas</p>
 */

public class documentWrapper extends ContainerItem {
  /**
   * Tipo del documento cargado en memoria
   */
  protected String DocType = null;
  /**
   * Version del documento
   */
  protected String Version = null;
  /**
   * Filtro para documento actual
   */
  private Hashtable filter;
  /**
   * Objeto que apunta a la versión anterior del documento, cuando se usa control de
   * cambios.
   */
  private documentWrapper oldVersion = null;

  /**
   * Constructores de <code>documentWrapper</code>.
   */
  public documentWrapper() {}
  /**
   * Constructor todo en uno
   * @param DocType Tipo de documento.
   * @param Version Version de documento.
   */
  public documentWrapper( String DocType , String Version ) {
    // Este objeto siempre es maestro de si mismo
    super.setDocument( this );
    this.DocType = DocType;
    this.Version = Version;
  }
  
  /**
   * Constructor con informaci&oacute;n de un contenedor
   * @param DocType Tipo de documento.
   * @param Version versi&oacute;n del documento.
   * @param fromItem Objeto origen
   */
  public documentWrapper( String DocType , String Version, ContainerItem fromItem ) {
    // Este objeto siempre es maestro de si mismo
    super.setDocument( this );
    this.DocType = DocType;
    this.Version = Version;
    // Clonar atributos y contenedores del nodo
    copyFromItem( fromItem );
  }


  /**
   * Constructor del documento que recibe una fecha de creaci&oacute;n.
   * @param DocType Tipo de documento.
   * @param Version versi&oacute;n de documento.
   * @param CreationDate Fecha de creacion (no se almacena).
   */
  public documentWrapper( String DocType , String Version , Date CreationDate ) {
    // Este objeto siempre es maestro de si mismo
    super.setDocument( this );
    this.DocType = DocType;
    this.Version = Version;
  }

  /**
  * Constructor del documento, recibiendo un archivo como único paramétro.
  * @param F Archivo con datos.
  */
  public documentWrapper(File F) throws Exception{
  super.setDocument( this );
  SAXParser saxParser = newSAXParser();
  saxParser.parse( F, new SAXDocParser( this ));
}
  /**
  * Constructor del documento, recibiendo datos en formato String.
  * @param XML Datos XML como String.
  */
  public documentWrapper( String XML ) throws Exception {
    // Este objeto siempre es maestro de si mismo
    super.setDocument( this );
    
    SAXParser saxParser = newSAXParser();
    saxParser.parse( new InputSource( new StringReader( XML )), new SAXDocParser( this ));
  }

  
  
  /**
   * Constructor del documento, recibiendo un ContainerItem con toda la informacion ya insertada.
   * @param DocType Tipo del documento.
   * @param Version Version del documento.
   * @param fromItem ContainerItem con toda la informaci&oacute;n a copiar.
   */
  public documentWrapper( ContainerItem fromItem , String DocType , String Version) throws Exception {
    // Asegurarme que me tengo a mi como documento
    super.setDocument( this );
    this.DocType = DocType;
    this.Version = Version;
    StringBuffer b = new StringBuffer();
    b.append( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n" );
    b.append( "<Documento tipo=\"" + DocType + "\" version=\"" + Version + "\">\n" );
    b.append( fromItem.toXML( 2 ));
    b.append( "</Documento>\n" );
    String XML = b.toString();
    DocumentBuilder DocBuilder = newDocumentBuilder();
    Document Doc = DocBuilder.parse( new InputSource( new StringReader( XML )));
    fromXML( Doc );
  }

  /**
   * Crea un parser SAX que no resuelve entidades externas.
   * @return SAXParser listo para usarse.
   * @throws Exception Si no se puede configurar el parser.
   */
  private static SAXParser newSAXParser() throws Exception {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setFeature( "http://xml.org/sax/features/external-general-entities" , false );
    factory.setFeature( "http://xml.org/sax/features/external-parameter-entities" , false );
    return factory.newSAXParser();
  }

  /**
   * Crea un DocumentBuilder que no resuelve entidades externas.
   * @return DocumentBuilder listo para usarse.
   * @throws Exception Si no se puede configurar el builder.
   */
  protected static DocumentBuilder newDocumentBuilder() throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature( "http://xml.org/sax/features/external-general-entities" , false );
    factory.setFeature( "http://xml.org/sax/features/external-parameter-entities" , false );
    return factory.newDocumentBuilder();
  }

  /**
   * Crea una copia de este documento con sus atributos y contenedores.
   * @return Object Copia del documento.
   */
  public Object clone() {
    return new documentWrapper( getDocType() , getVersion() , this );
  }

  /**
   * Entrega el tipo del documento.
   * @return String Tipo del documento.
   */
  public String getDocType() {
    return DocType;
  }

  /**
   * Entrega la versi&oacute;n del documento.
   * @return String Versi&oacute;n del documento.
   */
  public String getVersion() {
    return Version;
  }

  /**
   * Constructor del documento, indicando que se lee de un documento DOM.
   * @param D Documento DOM previamente cargado.
   */
  public documentWrapper( Document D ) throws Exception {
    super.setDocument( this );
    fromXML( D );
  }

  /**
   * Guarda el documento en el archivo dado.
   * @param F Archivo destino.
   * @throws Exception Genera una excepci&oacute;n si el documento no se puede escribir correctamente en el archivo.
   */
  public void saveToFile( File F ) throws Exception {
    Writer FW = new OutputStreamWriter( new FileOutputStream( F ) , "ISO-8859-1" );
    FW.write( toXML());
    FW.close();
  }

  /**
   * Guarda el documento en un archivo temporal.
   * @return File Archivo temporal del sistema que contiene los datos de este documento.
   * @throws Exception Genera una excepci&oacute;n si el documento no se puede escribir correctamente en el archivo.
   */
  public File saveToTmpFile() throws Exception {
    File tmpFile = File.createTempFile( "doc" , null );
    saveToFile( tmpFile );
    return tmpFile;
  }

  /**
   * <p>Aplica el filtro de documento al actual.</p>
   * @param DocFiltro Documento filtro.
   */
  public void setFilter( documentWrapper DocFiltro ) {
    // Verificar que el documento no sea nulo
    if( DocFiltro == null )
      return;
    // Crear la lista vacia
    filter = new Hashtable();
    // Buscar el contenedor de filtros
    AttrContainer contFiltros = DocFiltro.getContainer( "filtros" );
    // Verificar que exista el contenedor
    if( contFiltros != null ) {
      // Existe un contenedor, recorrerlo
      for( int i = 0; i < contFiltros.size(); i++ ) {
        // Obtener el elemento del contenedor
        ContainerItem filtro = contFiltros.getItem( i );
        // Crear el objeto infoFiltro
        InfoFiltro infoFiltro = new InfoFiltro( filtro );
        // Guardar el filtro en el diccionario
        filter.put( infoFiltro.getNombre() , infoFiltro );
      }
    }
    else {
      return;
    }
  }

  /**
   * Permite obtener el documento en formato XML
   * @return String con los datos del documento.
   */
  public String toXML() {
    StringBuffer b = new StringBuffer();
    b.append( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n" );
    b.append( "<Documento tipo=\"" + DocType + "\" version=\"" + Version + "\">\n" );
    b.append( toXML( 2 ));
    b.append( "</Documento>\n" );
    return b.toString();
  }

  /**
   * Permite cargar un documento en formato XML a partir de un documento DOM
   * @param D Documento con datos DOM.
   */
  public void fromXML( Document D ) throws Exception {
    Element root = D.getDocumentElement();
    DocType = root.getAttribute( "tipo" );
    Version = root.getAttribute( "version" );
    fromXMLNode( root );
  }

  /**
   * Permite obtener el archivo en formato XML, SOLO con la información
   * del documento de forma fiel, para ser usado en firma de documentos.
   * @return String con el XML del documento solo con los datos.
   */
  public String toXMLOnlyData() {
    StringBuffer b = new StringBuffer();
    b.append( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n" );
    b.append( "<Documento tipo=\"" + DocType + "\" version=\"" + Version + "\">\n" );
    b.append( toXMLOnlyData( 2 ));
    b.append( "</Documento>\n" );
    return b.toString();
  }

  /**
   * <p>Firma un documento con el firmador dado.
   * Siempre se firma la salida de {@link #toXMLOnlyData}.
   * Esta firma est&aacute; en base64, se guarda en el atributo "firma-digital".
   * El contenedor de firmas es "Firmas" y contiene atributos con cada informaci&oacute;n
   * de cada persona.
   * @param firmante Nombre/login de la persona firmando el documento.
   * @param f Firmador a usar.
   * @throws Exception Genera una excepci&oacute;n si ocurre un problema en la firma
   * del documento.
   */
  public void firma( String firmante , Firmador f )
      throws Exception {
    String xmlOnlyData = toXMLOnlyData();
    byte[] firma = f.Firmar( "RSA" , xmlOnlyData );
    // Codificar en base 64 la informacion
    String Firma64 = encode64( firma );
    // Obtener el contenedor, si no existe se crea
    AttrContainer Firmas = getContainer( "Firmas" );
    if( Firmas == null )
      Firmas = addContainer( "Firmas" , "firma" );
    // Crear un elemento
    ContainerItem itemFirma = Firmas.addItem();
    itemFirma.setAttribute( "firmante" , firmante );
    itemFirma.setAttribute( "firma-digital" , Firma64 );
  }

  /**
   * Verifica la firma del documento realizada por firmante
   * @param firmante Persona que supuestamente firm&oacute;.
   * @param v Instancia del verificador a usar para la verificaci&oacute;n.
   * @return boolean Verdadero si la firma del firmante es v&aacute;lida para el documento.
   * @throws Exception Genera una excepci&oacute;n si el documento no tiene firmas, si el firmante
   * no se encuentra o si ocurre un problema en el procesamiento de la firma.
   */
  public boolean verificaFirma( String firmante , Verificador v )
      throws Exception {
    // Buscar contenedor
    AttrContainer Firmas = getContainer( "Firmas" );
    if( Firmas == null )
      throw new Exception( "El documento no ha sido firmado" );
    // Buscar firmante
    ContainerItem firmaBuscada = null;
    for( Enumeration e = Firmas.getItems(); e.hasMoreElements(); ) {
      ContainerItem f = ( ContainerItem )e.nextElement();
      if( f.getAttribute( "firmante" ).equals( firmante ))
        firmaBuscada = f;
    }
    if( firmaBuscada == null )
      throw new Exception( "Firmante no encontrado en el documento" );
    // Simplemente verificar la estructura del documento
    String xmlOnlyData = toXMLOnlyData();
    return v.Validar( "RSA" , xmlOnlyData , decode64( firmaBuscada.getAttribute( "firma-digital" )));
  }

  public String getFirma64( String firmante ) {
    // Buscar contenedor
    AttrContainer Firmas = getContainer( "Firmas" );
    if( Firmas == null )
      return null;
    // Buscar firmante
    ContainerItem firmaBuscada = null;
    for( Enumeration e = Firmas.getItems(); e.hasMoreElements(); ) {
      ContainerItem f = ( ContainerItem )e.nextElement();
      if( f.getAttribute( "firmante" ).equals( firmante ))
        firmaBuscada = f;
    }
    if( firmaBuscada == null )
      return null;
    return firmaBuscada.getAttribute( "firma-digital" );
  }

  /**
   * Codifica el arreglo de bytes como String en base 64.
   * @param st Bytes a codificar
   * @return String con los datos codificados.
   * @throws Exception Generado si ocurre un error en la codificaci&oacute;n.
   */
  public static String encode64( byte[] st )
      throws Exception {
    return Base64.getMimeEncoder().encodeToString( st );
  }

  /**
   * Decodifica el String dado como arreglo de bytes (de base 64 a bytes)
   * @param st String de base 64 en texto.
   * @return Arreglo de bytes de los datos.
   * @throws Exception Generado si ocurre un error en la conversi&oacute;n.
   */
  public static byte[] decode64( String st )
      throws Exception {
    return Base64.getMimeDecoder().decode( st );
  }

  /**
   * Suministra la tabla hash para el filtro de este documento.
   * @param f Hashtable del filtro a usar.
   */
  public void setFilter( Hashtable f ) {
    filter = f;
  }

  /**
   * Entrega el filtro completo usado
   * @return Hashtable con la tabla del filtro.
   */
  public Hashtable getFilter() {
    return filter;
  }

  /**
   * Busca un filtro por nombre en el filtro dado
   * @param nombreFiltro Nombre del filtro.
   * @return InfoFiltro Objeto InfoFiltro con los datos.
   */
  public InfoFiltro searchFilter( String nombreFiltro ) {
    InfoFiltro f;
    for( Enumeration e = filter.elements(); e.hasMoreElements(); ) {
      f = ( InfoFiltro )e.nextElement();
      if( f.getNombre().equals( nombreFiltro ))
        return f;
    }
    return null;
  }

  /**
   * <p>Activa el versionamiento para este documento.</p>
   * <p>Normalmente debe ser usado este m&eacute;todo tras cargar o crear el documento
   * para que las versiones sean control&aacute;das desde una versi&oacute;n en memoria.
   */
  public void activateVersionning()
      throws Exception {
    // Verificar si tiene versiones
    AttrContainer versiones = getVersiones();
    if( versiones == null ) {
      // Crear una versión en memoria
      oldVersion = new documentWrapper( toXMLOnlyData());
    }
    else {
      // Recrear la version actual en memoria
      oldVersion = new documentWrapper( rebuildVersion( versiones.size()).toXMLOnlyData());
    }
  }

  /**
   * <p>Activa el versionamiento para este documento.</p>
   * <p>Normalmente debe ser usado este m&eacute;todo tras cargar el documento
   * para que las versiones sean control&aacute;das desde una versi&oacute;n base dada.
   * @param compareTo Documento/versi&oacute;n a usar como base {@link #saveVersionInfo}.
   */
  public void activateVersionning( documentWrapper compareTo )
      throws Exception {
    oldVersion = new documentWrapper( compareTo.toXMLOnlyData());
  }

  /**
   * <p>Guarda un registro de versi&oacute;n basado en la comparaci&oacute;n con
   * la versi&oacute;n en memoria.
   * Adicionalmente es necesario haber llamado a {@link #activateVersionning}.
   * @throws Exception Generada si ocurre un error.
   */
  public void saveVersionInfo()
      throws Exception {
    saveVersionInfo(( byte[] )null , null , null , null );
  }

  /**
   * <p>Guarda un registro de versi&oacute;n basado en la comparaci&oacute;n con
   * la versi&oacute;n en memoria.
   * Adicionalmente es necesario haber llamado a {@link #activateVersionning}.
   * Permite agregar la informaci&oacute;n del firmante.
   * @param login Login del firmante
   * @param nombre Nombre del firmante.
   * @param descripcion Comentario de la versi&oacute;n
   * @throws Exception Generada si ocurre un error.
   */
  public void saveVersionInfo( String login , String nombre , String descripcion )
      throws Exception {
    saveVersionInfo(( byte[] )null , login , nombre , descripcion );
  }

  /**
   * <p>Guarda un registro de versi&oacute;n basado en la comparaci&oacute;n con
   * la versi&oacute;n en memoria.
   * Adicionalmente es necesario haber llamado a {@link #activateVersionning}.
   * Permite agregar la informaci&oacute;n del firmante.
   * @param firmador Firmador a usar para generar la firma.
   * @param login Login del firmante
   * @param nombre Nombre del firmante.
   * @param descripcion Comentario de la versi&oacute;n
   * @throws Exception Generada si ocurre un error.
   */
  public void saveVersionInfo( Firmador firmador , String login , String nombre , String descripcion )
      throws Exception {
    // Buscar el contenedor versiones
    AttrContainer versiones = getContainer( "versiones" );
    if( versiones == null ) {
      // Crear el contenedor, no tiene versiones previas
      versiones = addContainer( "versiones" , "version" );
    }
    // Crear un nuevo item
    ContainerItem version = versiones.addItem();
    // Obtener la fecha de hoy y ponerla
    Date ahora = Calendar.getInstance().getTime();
    version.setDateTimeAttribute( "fecha-hora" , ahora );
    // Crear un item con todos los cambios
    AttrContainer changes = version.addContainer( "control-cambios" , "cambio" );
    // Obtener el XML de este documento actual
    String onlyData = toXMLOnlyData();
    // Comparar para encontrar todos los cambios de este documento comparado con la version anterior en memoria
    compareVersion( new documentWrapper( onlyData ) , oldVersion , changes );
    // Almacenar un comentario si existe
    if( descripcion != null )
      version.setAttribute( "descripcion" , descripcion );
    // Si se proporciona firmador.
    if( firmador != null ) {
      // Firmar los datos del documento.
      byte[] firma = firmador.Firmar( "RSA" , onlyData );
      String firma64 = encode64( firma );
      version.setAttribute( "firma" , firma64 );
    }
    // Si se proporciona login del firmante
    if( login != null )
      version.setAttribute( "id-firmante" , login );
    // Si se proporciona nombre del firmante
    if( nombre != null )
      version.setAttribute( "nombre-firmante" , nombre );
  }

  /**
   * <p>Guarda un registro de versi&oacute;n basado en la comparaci&oacute;n con
   * la versi&oacute;n en memoria.
   * Adicionalmente es necesario haber llamado a {@link #activateVersionning}.
   * Permite agregar la informaci&oacute;n del firmante.
   * @param firma Datos de firma, se guardan codificados en base64.
   * @param login Login del firmante
   * @param nombre Nombre del firmante.
   * @param descripcion Comentario de la versi&oacute;n
   * @throws Exception Generada si ocurre un error.
   */
  public void saveVersionInfo( byte[] firma , String login , String nombre , String descripcion )
      throws Exception {
    // Buscar el contenedor versiones
    AttrContainer versiones = getContainer( "versiones" );
    if( versiones == null ) {
      // Crear el contenedor, no tiene versiones previas
      versiones = addContainer( "versiones" , "version" );
    }
    // Crear un nuevo item
    ContainerItem version = versiones.addItem();
    // Obtener la fecha de hoy y ponerla
    Date ahora = Calendar.getInstance().getTime();
    version.setDateTimeAttribute( "fecha-hora" , ahora );
    // Crear un item con todos los cambios
    AttrContainer changes = version.addContainer( "control-cambios" , "cambio" );
    // Obtener el XML de este documento actual
    String onlyData = toXMLOnlyData();
    // Comparar para encontrar todos los cambios de este documento comparado con la version anterior en memoria
    compareVersion( new documentWrapper( onlyData ) , oldVersion , changes );
    // Almacenar un comentario si existe
    if( descripcion != null )
      version.setAttribute( "descripcion" , descripcion );
    // Si se proporciona firma.
    if( firma != null ) {
      // Codificar la firma en base 64.
      String firma64 = encode64( firma );
      version.setAttribute( "firma" , firma64 );
    }
    // Si se proporciona login del firmante
    if( login != null )
      version.setAttribute( "id-firmante" , login );
    // Si se proporciona nombre del firmante
    if( nombre != null )
      version.setAttribute( "nombre-firmante" , nombre );
  }
  
  /**
   * <p>Reconstruye una versi&oacute;n anterior del documento actual.
   * Se basa en el numero de item de la versi&oacute;n.
   * @param nVersion Indice de la versi&oacute;n a reconstruir.
   * @return documentWrapper con la versi&oacute;n reconstruida.
   * @throws Exception Generada si ocurre un error en el proceso.
   */
  public documentWrapper rebuildVersion( int nVersion )
      throws Exception {
    // Crear una versión actual para modificarla con base en los detalles de las versiones anteriores.
    ContainerItem itemVersion = new documentWrapper( toXMLOnlyData());
    // Buscar el contenedor de versiones.
    AttrContainer versiones = getContainer( "versiones" );
    if( versiones == null ) {
      // Crear el contenedor, no tiene versiones previas
      versiones = addContainer( "versiones" , "version" );
    }
    // Reversar a la version deseada,
    // desde la última versión hacia atrás
    for( int i = versiones.size() - 1; i >= nVersion; i-- ) {
      ContainerItem cambiosVersion = versiones.getItem( i );
      itemVersion = reversaCambios( itemVersion , cambiosVersion );
    }
    // Entregar el resultado
    return new documentWrapper( itemVersion , getDocType() , getVersion());
  }

  /**
   * Obtiene el contenedor con las versiones de este documento
   * @return AttrContainer Contenedor con los ContainerItems de versiones.
   */
  public AttrContainer getVersiones() {
    return getContainer( "versiones" );
  }
  /**
   * Obtiene el n&uacute;mero total de versiones existentes.
   * @return int Indice mayor+1 de la &uacute;ltima versi&oacute;n v&aacute;lida.
   */
  public int getNumeroVersiones() {
    AttrContainer versiones = getVersiones();
    if( versiones == null )
      return 0;
    return versiones.size();
  }
  
  //
  // Métodos alternativos
  //
  /**
   * <p>Reemplaza los datos contenidos en este documento por los suministrados por
   * el documento "doc". Se eliminan todos los atributos y contenedores existentes
   * excepto "Control", "Firmas", "workflow" y "versiones".</p>
   * @param doc Documento con los datos a tener.
   */
  public void setXMLOnlyData( documentWrapper doc )
      throws Exception {
    // Crear un documento usando solo la parte verdadera de los datos.
    documentWrapper docOnlyData = new documentWrapper( doc.toXMLOnlyData());
    // Borrar todos los atributos.
    for( Enumeration props = getAttributes().propertyNames(); props.hasMoreElements(); ) {
      String propName = ( String )props.nextElement();
      unsetAttribute( propName );
    }
    // Borrar todos los contenedores, excepto los siguientes:
    // - Control
    // - Firmas
    // - versiones
    // - workflow
    for( Enumeration keys = getContainers().keys(); keys.hasMoreElements(); ) {
      String k = ( String )keys.nextElement();
      boolean esDeControl = ( k.equals( "Control" ) || k.equals( "Firmas" ) || k.equals( "versiones" ) || k.equals( "workflow" ));
      if( !esDeControl ) {
        removeContainer( k );
      }
    }
    // Ahora meter en plan copia todo lo que tiene el docOnlyData
    copyFromItem( docOnlyData );
  }

  //
  // Funciones extra
  //
  /**
   * Entrega una versi&oacute;n encriptada con la clave dada a este
   * documento en formato XML.
   * @param pwd Clave de acceso.
   * @return String con los datos encriptados.
   * @throws Exception Si ocurre un error.
   */
  public String encripta( String pwd )
      throws Exception {
    try {
      MessageDigest MD = MessageDigest.getInstance( "SHA" );
      byte[] hash;
      byte[] bytes = toXML().getBytes();
      byte b;
      MD.update( pwd.getBytes());
      hash = MD.digest();
      int n = 0;
      for( int i = 0; i < bytes.length; i++ ) {
        b = hash[ n ];
        n = n == 19 ? 0 : n + 1;
        bytes[ i ] ^= b;
      }
      return encode64( bytes );
    }
    catch( Exception E ) {
      E.printStackTrace();
      throw E;
    }
  }

  /**
   * Toma una versi&oacute;n de documento encriptada con el m&eacute;todo
   * encripta() y lo desencripta.
   * @param pwd Clave de acceso.
   * @param txt Texto en formato base 64 del XML encriptado.
   * @return un documentWrapper ya desencriptado con todo su contenido listo para usarse.
   * @throws Exception Si ocurre un error.
   */
  public static documentWrapper desencripta( String pwd , String txt )
      throws Exception {
    try {
      MessageDigest MD = MessageDigest.getInstance( "SHA" );
      byte[] hash;
      byte[] bytes = decode64( txt );
      byte b;
      MD.update( pwd.getBytes());
      hash = MD.digest();
      int n = 0;
      for( int i = 0; i < bytes.length; i++ ) {
        b = hash[ n ];
        n = n == 19 ? 0 : n + 1;
        bytes[ i ] ^= b;
      }
      return new documentWrapper( new String( bytes ));
    }
    catch( Exception E ) {
      E.printStackTrace();
      throw E;
    }
  }
}
