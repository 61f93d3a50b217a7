/*
 * Represents a rule whose run does no work of its own but waits to be ended or resumed from
 * outside. init reads input and variable names from the PARAM and VAR elements of the rule
 * definition. run stores the arguments and polls once a second. endExecution ends child JS rules
 * first, waiting for each, before releasing its own loop. Variable writes are recorded in
 * changedVariables, which debug clears before each step so that hasChanged reports only that
 * step's writes.
 */
package wfr.rules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;
import wfr.util.Logger;

public class WFRJSRule extends WFRRule implements RulesConstants{

	/**
	 * Set by run and cleared by endExecution. The polling loops in run and waitEnd continue while
	 * it is true.
	 */
	protected boolean dummyRunning = false;

	protected Object variableSemaphore = new Object();

	/**
	 * Variables que han cambiado desde la ultima ejecucion
	 */
	protected List<String> changedVariables = new ArrayList<String>();

	private static Logger logger = Logger.getLogger(WFRJSRule.class);

	public boolean hasChanged(String variable)
	{
		return changedVariables.contains(variable);
	}

	@Override
	public Variant run(Variant... args) throws Exception{
		setTimeout(Long.MAX_VALUE);
   		// Copies args by position into currentInputs, which init sized to the PARAM count. Passing
   		// more args than there are params throws ArrayIndexOutOfBoundsException.
   		for (int i=0 ; i<args.length ;i ++){
   			currentInputs[i] = args[i];
   		}

   		dummyRunning = true;
   		// Sleeps in one-second steps, so an end or resume is noticed within about a second.
   		// Interrupted sleeps are ignored, so the loop stops only through dummyRunning, the resume
   		// flags or checkInterrupt.
   		while (dummyRunning){
       			try{
       				Thread.sleep(1000);
       			}
       			catch (Exception ex){}
       			checkInterrupt();
       			if (resumedAll || resumedCurrent){
       				break;
       			}
       		}

        return Variant.VARIANT_NULL;
	}

	/**
	 * Ends children depth first and waits for each one before clearing its own flag. A parent's
	 * run therefore does not return while a child JS rule still loops. waitEnd returns at once for
	 * a child that is not running.
	 */
	public void endExecution()
	{

		Iterator iKid = children.iterator();
        WFRRule kid;
        while (iKid.hasNext())
        {
            kid = (WFRRule) iKid.next();
            if (kid instanceof WFRJSRule)
            {
                ((WFRJSRule) kid).endExecution();
                ((WFRJSRule) kid).waitEnd();
            }
        }

		dummyRunning = false;
	}

	/**
	 * Polls the same way as run, but an exception from the loop is logged rather than thrown.
	 */
	public void waitEnd()
	{
		try{
			while (dummyRunning){

                try{
                    Thread.sleep(1000);
                }
                catch (Exception ex){
                }

                checkInterrupt();

                if (resumedAll || resumedCurrent){
 	                break;
                }
 	        }
		}
		catch (Exception ex)
		{
			logger.error(ex);
		}
	}

	/**
	 * Uses the client's data connection and an empty form. ruleName is set before init because
	 * init looks up the definition by that name.
	 */
	public WFRJSRule(WFRRuleManager manager, WFRRuleClient client, String ruleName) throws Exception{
		super(manager, client.getData().connection(), client, new WFRFormData());
		this.ruleName = ruleName;
		init();
	}

	/**
	 * Ejecuta la regla con los argumentos indicados
	 */
	@Override
   	public Variant execute(Variant... args) throws Exception
	{
   		return execute(true, args);
	}

	private void clearChangedVariables()
	{
		changedVariables.clear();
	}

	public WFRJSRule() throws Exception
	{
	    super();
		init();
	}
	
	@Override
	public void setVariableValue(String name, Variant v) throws WFRRuleException
	{
		// Records the name before storing the value, duplicates included. If the store throws, the
		// name stays recorded.
		changedVariables.add(name);
		super.setVariableValue(name, v);
	}

    /**
     * Arrays are sized from the element counts and prefilled with VARIANT_NULL, and names come
     * from each element's text. metaData receives each PARAM's TYPE attribute in document order,
     * matching the order of inputNames.
     */
    private void init()throws Exception{
        Element el = manager.getRuleDefinition(connection, ruleName).getRoot();

        List list = el.getChildren("PARAM");
        inputNames = new String[list.size()];
        currentInputs = new Variant[list.size()];
        Element childEls;
        for (int i=0 ; i<list.size() ;i ++){
            childEls = (Element) list.get(i);
            inputNames[i] = childEls.getValue();
            currentInputs[i] = Variant.VARIANT_NULL;
            metaData.add(childEls.getAttributeValue("TYPE"));
        }

        list = el.getChildren("VAR");
        variableNames = new String[list.size()];
        currentVariables = new Variant[list.size()];

        for (int i=0 ; i<list.size() ;i ++){
            childEls = (Element) list.get(i);
            variableNames[i] = childEls.getValue();
            currentVariables[i] = Variant.VARIANT_NULL;
        }
    }

	/**
	 * Limpia la lista de variables modificadas antes de ejecutar el paso de depuracion
	 */
    @Override
	public Variant debug(Variant act, Variant next) throws Exception
	{
		clearChangedVariables();
		return super.debug(act, next);
	}
}
