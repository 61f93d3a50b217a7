package wfr.rules;

import wfr.util.Functions;

/**
 * The function library seen by rules and the code that names them: the functions of wfr.util.Functions
 * (reduceVariable turns a rule, variable or system name into an identifier).
 */
public class RulesFunctions extends Functions {
}
