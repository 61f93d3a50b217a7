/*
 * Form defined only by a system and a numeric code, with no properties, components or log updates
 * of its own.
 */
package wfr.com;

import java.util.List;

import wfr.database.DBConnection;

public class WFRCustomForm extends WFRForm {

  /**
   * Takes the resources from the system and keeps the code both as a number and as a decimal
   * string.
   */
  public WFRCustomForm(WFRSystem sys, int code) throws Exception {
      this.sys = sys;
      this.code = code;
      this.codeStr = String.valueOf(code);
      this.resources = sys.getResources();
  }

  @Override
  protected WebrunProperties createFormProperties() throws Exception {
      return null;
  }

  @Override
  protected List<WFRComponent> createComponentsList() throws Exception {
    return null;
  }

  @Override
  public void updateLog(boolean msg, DBConnection con) throws Exception {
  }

  private static final long serialVersionUID = 5031870524615146789L;
}
