package wfr.sys;

/**
 * The loader's error messages manager (WFRLoader.errorMessagesManager); the tree uses no member of it.
 */
public class ErrorMessagesManager
{
}
