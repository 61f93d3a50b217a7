package wfr.com;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Settings;

/**
 * Classe para ser utilizada para armazenar as propriedades dos componentes
 */
public class WebrunProperties implements Serializable {

	private static final long serialVersionUID = -9028988474180070235L;

	private WebrunProperties metadata;

	/**
	 * Variável usada para armazenar as propriedades
	 */
	private Map<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	
	/**
	 * Retorna todos os values no map de propriedades da interface
	 * @return
	 */
	public Collection<Object> values() {
		return properties.values();
	}
	
	/**
	 * Retorna todas as keys no map de propriedades da interface
	 * @return
	 */
	public Set<String> keySey() {
		return properties.keySet();
	}
	
	/**
	 * Retorna o map de propriedades da interface
	 * @return Map com as propriedades
	 */
	public Map<String, Object> getMap() {
		return properties;
	}

	/**
	 * Retorna o valor de uma propriedade como <code>String</code>
	 * @param key - Nome da propridade que vai ser resgatada da HashMap
	 * @return String com o valor da propriedade
	 */
	public String getString(String key) {
		return getString(key, false);
	}

	/**
	 * Coloca no mapa de propriedades a propriedade passada vinda de um 
	 * ResultSet com o valor resgatado como uma string
	 * @param key - nome da propriedade
	 * @param rs - result set da onde será resgatado como string o valor referente a key passada
	 * @throws Exception - Exceção genérica
	 */
	public void putRsString(String key, ResultSet rs) throws Exception {
		properties.put(key, rs.getString(key));
	}
	
	/**
	 * Retorna o valor de uma propriedade como <code>String</code>
	 * @param key - Nome da propridade que vai ser resgatada da HashMap
	 * @param isEmpty - Se não existe a propriedade, define o valor do retorno
	 * <br>Sendo <b>true</b> caso tenha a propriedade com o valor nulo o valor retornado será <code>String</code> vazio(""),
	 * <br>Sendo <b>false</b> caso tenha a propriedade com o valor nulo o valor retornado será <b>null</b>
	 * @return String com o valor da propriedade
	 */
	public String getString(String key, boolean isEmpty) {
		return properties.get(key) != null ? properties.get(key).toString() : isEmpty ? "" : null;
	}
	
	public Object get(String key) {
		return properties.get(key);
	}

	/**
	 * Coloca no mapa de propriedades a propriedade passada vinda de um 
	 * ResultSet com o valor resgatado como um object
	 * @param key - nome da propriedade
	 * @param rs - result set da onde será resgatado como Object o valor referente a key passada
	 * @throws Exception - Exceção genérica
	 */
	public void putRsObject(String key, ResultSet rs) throws Exception {
		properties.put(key, rs.getObject(key));
	}
	
	
	public void putAll(WebrunProperties props) {
		properties.putAll(props.getMap());
	}


	public boolean containsKey(String key) {
		return properties.containsKey(key);
	}

	
	public double getDouble(String key) {
		Object object = properties.get(key);
		if (object == null) {
			return 0d;
		}
		if (object instanceof Number) {
			return ((Number) object).doubleValue();
		}
		return Double.parseDouble(object.toString());
	}
	
	@SuppressWarnings("unchecked")
	public void load(Element base) throws Exception {
		List<Element> list = base.getChildren(a.a(""));
		for(Element element: list){
			put(element.getAttributeValue(a.a("")), element.getValue());
		}
	}

	/*
	 * Retorna as propriedades do componente, da Classe ComponentProperty
	 */
	public Map<ComponentProperty, String> getComponentProperties() {
		Map<ComponentProperty, String> result = new HashMap<ComponentProperty, String>();
		
		Set<String> properties = keySey();
		Iterator<String> i = properties.iterator();
		while (i.hasNext()) {
			String name = i.next();
			ComponentProperty componentProperty = ComponentProperty.getByDescription(name);
			if (componentProperty == null) {
				continue;
			}
			String value = getString(name);
			result.put(componentProperty, value);
		}
		return result;
	}

	/**
	 * Carrega as propriedades a partir de um arquivo XML, caso ele exista
	 * @param xmlFile - arquivo xml com as propriedades
	 * @throws Exception - exceção caso não consiga carregar o arquivo
	 */
	public void load(File xmlFile) throws Exception {
		 
		 if (xmlFile.exists()) {
			SAXBuilder builder = new SAXBuilder();
			Document document = builder.build(xmlFile);
			
			Element raiz = document.getRootElement();
			
			load(raiz);
		}
	}

	/**
	 * Salva as propriedades em um arquivo XML
	 * @param file - caminho do arquivo XML no qual vão ser salvas as propriedades
	 * @throws Exception - exceção lançada caso não consiga salvar o arquivo
	 */
	public void save(String file) throws Exception {

		save(new File(file));
	}

	/**
	 * Coloca no mapa de propriedades a propriedade passada vinda de um 
	 * ResultSet com o valor resgatado como um inteiro
	 * @param key - nome da propriedade
	 * @param rs - result set da onde será resgatado como int o valor referente a key passada
	 * @throws Exception - Exceção genérica
	 */
	public void putRsInt(String key, ResultSet rs) throws Exception {
		properties.put(key, rs.getInt(key));		
	}


	public void put(String key, Object value) {
		properties.put(key, value);
	}

	/**
	 * Carrega o object informado com os dados de um o arquivo
	 * @param arquivoXML - arquivo XML com as propriedades
	 * @throws Exception caso não consiga carregar o arquivo
	 */
	public void load(String arquivoXML) throws Exception {
		File xmlFile = new File(arquivoXML);
		load(xmlFile);
	}

	/**
	 * Retorna o valor de uma propriedade como <code>int</code>
	 * @param key - Nome da propridade que vai ser resgatada da HashMap
	 * @return int com o valor da propriedade
	 */
	public int getInt(String key) {
		Object object = properties.get(key);
		if (object == null || (object instanceof String && ((String) object).length() == 0)) {
			return 0;
		}
		if (object instanceof Number) {
			return ((Number) object).intValue();
		}
		return Integer.parseInt(object.toString());
	}
	
	/**
	 * Define se uma string salva está assinada
	 * @param value - string com o valor base64
	 * @return true caso o valor esteja assinado, false caso não
	 */
	private boolean isSignatured(String value) {
		return value.length() >= 3 && value.substring(0, 3).equals(a.a(""));
	}
	
	/**
	 * Realiza o ressgate do map no formato XML
	 * @return StringBuffer com o map formatado
	 * @throws Exception
	 */
	public StringBuffer generateXML() throws Exception {
		return generateXML(true);
	}

	/**
	 * Realiza o ressgate do map no formato XML
	 * @return StringBuffer com o map formatado
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public StringBuffer generateXML(boolean isWFRFile) throws Exception {
		ArrayList keys = new ArrayList();
		keys.addAll(keySey());
        keys.trimToSize();
		Collections.sort(keys);
		StringBuffer xml = new StringBuffer();
		if (isWFRFile) {
			xml.append(a.a("")).append(Settings.CHARSET).append(a.a("")); //$NON-NLS-3$
		}
		xml.append(a.a("")); //$NON-NLS-1$
		for (Iterator i = keys.iterator(); i.hasNext();) {
			String key = (String) i.next();
			String value = getString(key, true);
			if (isSignatured(value)) {
				value = Functions.xorDecrypt(Base64Decoder.decode(value.substring(3)));
			}
			if (metadata != null) {
				if (metadata.containsKey(key)) {
					xml.append(a.a("")).append(key).append(a.a("")).append(metadata.getString(key)).append(a.a("")); //$NON-NLS-3$
				}
			}
			xml.append(a.a("")).append(key).append(a.a("")).append(Functions.stringToXMLString(value)).append(a.a("")); //$NON-NLS-3$
		}
		xml.append(a.a("")); //$NON-NLS-1$
		return xml;
	}
	
	/**
	 * Retorna o valor de uma propriedade como <code>boolean</code>
	 * @param key - Nome da propridade que vai ser resgatada da HashMap
	 * @return boolean com o valor da propriedade
	 */
	public boolean getBoolean(String key) {
		Object object = properties.get(key);
		if (object == null) {
			return false;
		}
		if (object instanceof Boolean) {
			return (Boolean) object;
		}
		return Functions.stringToBoolean(object.toString());
	}
	
	/**
	 * Retorna um elemento do XML a partir de um nome
	 * @param base - Elemento base
	 * @param name - atributo
	 * @return String com o valor do nó
	 */
	private String getXMLString(Element base, String name) {
		String str = null;
		Element el;
		try {
			XPath xPath = XPath.newInstance(a.a("") + name + a.a(""));
			el = (Element) xPath.selectSingleNode(base);
			if (el != null) {
				str = el.getValue();
			}
		} catch (Exception e) {
			str = null;
		}
		return str;
	}
	
	/**
	 * Salva as propriedades em um arquivo XML
	 * @param arquivo - arquivo XML no qual vão ser salvas as propriedades
	 * @throws Exception - exceção lançada caso não consiga salvar o arquivo
	 */	
	public void save(File arquivo) throws Exception {
		Functions.saveBytesToFile(generateXML(), arquivo.getAbsolutePath());
	}

	public WebrunProperties getMetadata() {
		if (metadata == null) {
			metadata = new WebrunProperties();
		}
		return metadata;
	}
	
	public void putXMLString(String propriedade, Element base) throws Exception {
		properties.put(propriedade, getXMLString(base, propriedade));
	}
}
