package wfr.tags;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.util.ApplicationResources;
import wfr.util.Functions;
import wfr.util.Language;
import wfr.util.Resources;
import wfr.util.Settings;

/**
 * Funciones estáticas para usar desde JSP.
 */
public class JspFunctionsTag {
    
    /**
     * Este método se deberá llamar desde JSP sin parametros
     * y retornará el charset configurado.
     */
    public static String charset() {
        return Settings.CHARSET;
    }

    /**
     * Este método se deberá llamar desde JSP sin parametros
     * y retornará la versión
     */

    public static String version() {
        return "3.8.0.72";
    }

    public static String type() {
        return "Extreme";
    }

    public static Boolean isEnterpriseType() {
        return WFRSystem.isEnterpriseType();
    }

    public static Boolean isProfessionalType() {
        return WFRSystem.isProfessionalType();
    }

    public static Boolean isExtremeType() {
        return WFRSystem.isExtremeType();
    }

    public static Boolean isStandardType() {
        return WFRSystem.isStandardType();
    }

    public static String translate(String key, WFRForm form, ApplicationResources resources) {
        return Functions.translate(key, form, resources);
    }

    public static Map<String, Language> locales() {
        return Resources.getLanguages();
    }

    /**
     * @param text text to HTML export
     * @return HTML exportable text
     */
    public static String toHTML(String text){
        return Functions.stringToHTMLString(text);
    }

    /**
     * @param request de la sesion
     * @return locale entity
     */
    public static Locale locale(HttpServletRequest request){
        return Resources.getLocale(request);
    }

}
