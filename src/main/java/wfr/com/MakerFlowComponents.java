/*
 * Loads components from gzip files in an autodeploy folder and hands them to the system. process()
 * unzips each archive to a temp file, parses it into a root element kept in extractedComponents,
 * then scans those roots for rules. System rule codes go to the JS manager and other rules fill
 * rulesHashMap for getRuleHash. compile() then builds rules, forms, images and server rules from
 * the same roots, and compileServerRules builds only server rules. Both compile steps may drop the
 * list, so they must follow process, and compileServerRules needs the system to be generating
 * code.
 */
package wfr.com;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.util.Compression;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

public class MakerFlowComponents {
	private static Logger logger = Logger.getLogger(MakerFlowComponents.class);
	private WFRSystem sys;
	/**
	 * Maps the code of each non-system rule to the text selected beside it; filled only by
	 * processMakerFlowRules, so getRuleHash returns null before process or for unknown names.
	 */
	private Map<String, String> rulesHashMap;
	/**
	 * Parsed root elements shared by every step; set to null by the compile steps, after which a
	 * call that iterates it fails inside its try and is only logged.
	 */
	private List<Element> extractedComponents = new ArrayList<Element>();
	
	private void processServerRules() {
		File autodeployFolder = new File(WFRConfig.autodeployDir() + File.separatorChar + a.a("") ,a.a(""));
		List<File> fileList = Functions.searchFilesWithExtension(autodeployFolder.toString(), new String[] { a.a("") }, false);
		Iterator<File> it = fileList.iterator();
		while (it.hasNext()) {
			File source = it.next();

			try {
				File destFile = new File(Functions.classFolder() + File.separatorChar + a.a("") + File.separatorChar + a.a("") + File.separatorChar + a.a("") + File.separatorChar + a.a("")+sys.getCode()+ File.separatorChar + a.a("") + File.separatorChar + source.getName());

				if (destFile.exists()) {
					Functions.copyFileTo(source, destFile);
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}
	
	private void processMakerFlowComponents() throws Exception {
		File autodeployFolder = new File(WFRConfig.autodeployDir(), a.a(""));
		autodeployFolder.mkdirs(); //garantir que exista, e se já existir não fará nada
		
		List<File> gzFiles = Functions.searchFilesWithExtension(autodeployFolder.toString(), new String[] { a.a("") }, false);
		List<File> tempFiles = new ArrayList<File>();
		if (gzFiles != null && gzFiles.size() > 0) {

			for (File gzFile : gzFiles) {
				File tempFile = null;
				// The temp name keeps the archive name up to its last dot, e.g. "comp.xml.gz"
				// gives "comp.xml".
				tempFile = Functions.generateTempFile(gzFile.getName().substring(0,gzFile.getName().lastIndexOf('.')), a.a(""),autodeployFolder);
				Compression.gzipExtract(gzFile, tempFile);
				tempFiles.add(tempFile);
			}

			// All archives are extracted before any is parsed; deleteOnExit covers a temp file
			// that delete could not remove.
			for (File tempFile2 : tempFiles) {
				extractedComponents.add(Functions.parseXML( tempFile2.toString() , null , false).getRootElement());
				tempFile2.delete();
				tempFile2.deleteOnExit();
			}
		}
	}



	/**
	 * Components must load first because processMakerFlowRules reads extractedComponents; an
	 * exception skips the remaining step and is only logged, so callers never see it.
	 */
	public void process() {
		try {
			processMakerFlowComponents();
			processMakerFlowRules();
		} catch (Exception e) {
			logger.error("", sys.getCode(), Functions.handleUserErrorMessage(e, sys.getResources()), e);
		}
	}



	public MakerFlowComponents(WFRSystem sys) {
		rulesHashMap = new HashMap<String, String>();
		this.sys = sys;
	}
	
	public String getRuleHash(String ruleName){
		return rulesHashMap.get(ruleName);
	}
	
	
	public void compile() {
		XPath xpath = null;

		try {
			//compilação de regras
			sys.createJSXMLRulesFromFileList(extractedComponents, false);
			Iterator<Element> it = extractedComponents.iterator();			
			Element child = null;

			while (it.hasNext()) {
				child = it.next();

				//itera por todos os formulários
				xpath = XPath.newInstance(a.a(""));
				sys.createXMLForms(xpath.selectNodes(child), true); 

				//itera por todas as imagens
				xpath = XPath.newInstance(a.a(""));
				sys.createImagesFromFile(xpath.selectNodes(child));
				
				//itera por todas as regras de servidor
				xpath = XPath.newInstance(a.a(""));
				sys.createServerXMLRules(xpath.selectNodes(child), false);				
			}

		} catch (Exception e) {
			logger.error("", sys.getCode(), Functions.handleUserErrorMessage(e, sys.getResources()), e);
		} finally{
			// When the system is generating code the list is kept for compileServerRules;
			// otherwise it is released even after an error.
			if (!sys.isForCodeGeneration()) {
				extractedComponents = null;
			}
		}
	}

	public void compileServerRules() {
		XPath xpath = null;
		try {
			Iterator<Element> it = extractedComponents.iterator();
			while (it.hasNext()) {
				Element next = it.next();
				//itera por todas as regras java
				xpath = XPath.newInstance(a.a(""));
				sys.createServerXMLRules(xpath.selectNodes(next), false);
			}

		} catch (Exception e) {
			logger.error("", sys.getCode(), Functions.handleUserErrorMessage(e, sys.getResources()), e);
		} finally {

			extractedComponents = null;
		}
	}	
	
	private void processMakerFlowRules() throws Exception{
		if ( extractedComponents != null ){
			XPath xpath = null;
			List<String> rulesName = new ArrayList<String>();
			
			Iterator<Element> it = extractedComponents.iterator();
			while (it.hasNext()) {
				Element components = it.next();

				//itera por todas as regras
				xpath = XPath.newInstance(a.a(""));
				
				Iterator<?> children = xpath.selectNodes(components).iterator();
				while (children.hasNext()) {
					Element rule = (Element) children.next();
					xpath = XPath.newInstance(a.a(""));
					Element regraDoSistema = Element.class.cast(xpath.selectSingleNode(rule));
					
					//Caso seja uma regra de sistema
					if (regraDoSistema != null && Integer.parseInt(regraDoSistema.getTextTrim())==1) {
						xpath = XPath.newInstance(a.a(""));
						String codigo = ((Element) xpath.selectSingleNode(rule)).getTextTrim();
						rulesName.add(codigo);
						//ofuscando a chave conforme função usada para reduzir o tamanho da variavel obtida pelo DOM
						rulesName.add(Functions.reduceVariable(codigo));
					} else {
						xpath = XPath.newInstance(a.a(""));
						String codigo = ((Element) xpath.selectSingleNode(rule)).getTextTrim();
						xpath = XPath.newInstance(a.a(""));
						String pedaco = ((Element) xpath.selectSingleNode(rule)).getTextTrim();
						
						// A later rule with the same code replaces the earlier entry.
						rulesHashMap.put(codigo, pedaco);
					}
				}
			}
			
			// Only system rule codes reach the JS manager, each listed twice, as is and as reduced
			// by Functions.reduceVariable.
			sys.getJSManager().setMakerFlowRules(rulesName);
		}
	}
}
