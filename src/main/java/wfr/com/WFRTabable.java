package wfr.com;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

import unnamed.a;

import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Classe usada para armazenar informações sobre as "abas" de uma tabela
 */
public class WFRTabable implements Serializable {

	/**
	 * Objeto para gerenciar logs da aplicação WEBRun
	 */
	private static Logger logger = Logger.getLogger(WFRDefaultValue.class);
	
	private static final XStream stream = new XStream();

	private static final long serialVersionUID = -8996170888567444257L;

	/**
	 * Interface HTML da qual esta classe foi instanciada
	 */
	private HTMLInterface htmlInterface;

	static {
		stream.alias(a.a(""), ArrayList.class);
		stream.alias(a.a(""), WFRTabableField.class);
	}
	
	/**
	 * Remove o campo (field) do arquivo XML
	 * @param table - Nome da tabela
	 * @param field - field
	 */
	public void removeTabableField(String table, WFRTabableField field) {
		try {
			Map<String, List<WFRTabableField>> map = htmlInterface.getTabableFieldMap();
			List<WFRTabableField> list = map.get(table);
			list.remove(field);
			map.put(table, list);
			updateXML(list, table);
		} catch (IOException e) {
			logger.error("", htmlInterface.getSystem().getCode(), e.getMessage(), e);
		}
	}
	
	/**
	 * Lê arquivo XML de tabableField
	 * @param xmlFile - arquivo XML
	 * @return ArrayList com os campos (WFRTabableField)
	 * @throws Exception
	 */
	public List<WFRTabableField> readXmlTabableField(File xmlFile) throws Exception {
		InputSource inStream = new InputSource();
		inStream.setCharacterStream(new FileReader(xmlFile));
		inStream.setEncoding(Settings.CHARSET);
		
		SAXBuilder builder = new SAXBuilder();
		Document document = builder.build(inStream);
		
		Element e = document.getRootElement();

		List<WFRTabableField> list = new ArrayList<WFRTabableField>();
		
		for (int i = 0; i < e.getChildren().size(); i++) {
			WFRTabableField tabableField = new WFRTabableField();
			Element child = (Element) e.getChildren().get(i);
			tabableField.setCodigo(child.getChild(a.a("")).getValue());
			list.add(tabableField);
		}
		
		return list;
	}

	/**
	 * Salva um campo editável no banco de dados
	 * @param table - nome da tabela a qual o campo pertence
	 * @param tabableField - campo a ser salvo
	 */
	public void saveTabableField(String table, WFRTabableField tabableField) {
		try {
			Map<String, List<WFRTabableField>> map = htmlInterface.getTabableFieldMap();
			ArrayList<WFRTabableField> list; 
			//Verifica se o map contém a lista, caso contenha, utiliza, caso contrário cria nova ArrayList
			if (map != null && map.containsKey(table)) {
				list = (ArrayList<WFRTabableField>) map.get(table);
			} else {
				list = new ArrayList<WFRTabableField>();
			}
			list.add(tabableField);
			if (map != null) {
				map.put(table, list);
			}
			list.trimToSize();
			updateXML(list, table);
		} catch (IOException e) {
			logger.error("", htmlInterface.getSystem().getCode(), e.getMessage(), e);
		}
	}

	/**
	 * Construtor da classe {@link WFRTabable}
	 * @param htmlInterface - Interface HTML da qual esta classe é instanciada
	 */
	public WFRTabable(HTMLInterface htmlInterface) {
		this.htmlInterface = htmlInterface;
	}

	/**
	 * Carrega dados de campos (abas editáveis) de uma tabela a partir do XML
	 * @throws IOException 
	 */
	public void loadTabableFieldMap(List<WFRTabableField> newList, String table, String dir) throws IOException {
		List<WFRTabableField> list = null;
		try {
			String tableXML = WFRConfig.configDir() + a.a("") + dir + a.a("") + htmlInterface.getUser() + a.a("") + table + a.a("");
			File tXML = Functions.getDBFile(htmlInterface.getSystem(), htmlInterface.getData().connection(), tableXML, htmlInterface.isExternalUserOrForm());
			if (tXML != null && tXML.exists()) {
				list = readXmlTabableField(tXML);

				for (WFRTabableField tabableField : list) {
					newList.add(tabableField);
				}
			}
		} catch (Exception e) {
			logger.error(htmlInterface.getUser(), htmlInterface.getSystem().getCode(), e);
		}
	}
	
	/**
	 * Atualiza arquivo XML
	 * @param list - Lista com os WFRTabableField
	 * @param table - nome da tabela
	 * @throws IOException - Exceção I/O
	 */
	private void updateXML(List<WFRTabableField> list, String table) throws IOException {
		ByteArrayOutputStream baos = null;
		
		try {
			String signedDir = WFRConfig.configDir() + a.a("") + htmlInterface.getSystem().getCode() + 
									a.a("") + htmlInterface.getUser() + a.a("") + table + a.a("");
			baos = new ByteArrayOutputStream();
			stream.toXML(list, baos);
			Functions.saveDBFile(htmlInterface.getSystem(), htmlInterface.getData().connection(), signedDir, baos.toByteArray(), htmlInterface.isExternalUserOrForm());
		} finally {
			if (baos != null) {
				baos.close();
			}
		}
	}

}
