/*
 * Collects, for one form code, the integer dependency codes stored in the database, then reads the
 * rule rows for those codes. It uses them to build a combined hash and, when asked, Rule objects
 * whose stored content is parsed as XML. process must run first, because both the hash query and
 * getJSRules read the dependency list that it loads.
 */
package wfr.rules;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.Settings;

public class WFRRuleJSDependence
{
	private int codForm = 0;
	/**
	 * Stays empty until process runs, so getJSRules returns an empty list before that.
	 */
	private List<Integer> dependences = new ArrayList<Integer>();
	public static final String FILE_NAME = "";
	private WFRSystem system;
	/**
	 * Stays zero when there are no dependences; WFRRuleJSManager.process then skips generating the
	 * script file.
	 */
	private int jsHash = 0;
	public static final String TAB_NAME = "";
	private String jsName;

	/**
	 * createRulesHash reads the list filled by createDependences, so swapping these calls would
	 * leave the hash at zero.
	 */
	public void process(DBConnection connection) throws Exception
	{
		createDependences(connection);
		createRulesHash(connection);
		jsName = "";
	}
	
	public String getJSFileName()
	{
		return jsName;
	}

	public WFRSystem getSystem()
	{
		return system;
	}

	public int getHash()
	{
		// The stored value is the String.hashCode of the concatenated per-row column values, made
		// non-negative here.
		return Math.abs(jsHash);
	}

	public WFRRuleJSDependence(WFRSystem system, int codForm)
	{
		this.system = system;
		this.codForm = codForm;
	}

	private void createDependences(DBConnection connection) throws Exception
	{
		ResultSet rs = null;
		try
		{
			// The form code is appended as plain text to a fixed query prefix.
			String query = a.a("") + codForm;
			rs = connection.getResultSet(query);
			// A fresh list on each call keeps repeated process calls from piling up duplicate
			// codes.
			dependences = new ArrayList<Integer>();
			while (rs.next())
				dependences.add(rs.getInt(a.a("")));
		}
		finally
		{
			DBConnection.close(rs);
		}
	}

	public List<Rule> getJSRules(DBConnection connection) throws Exception
	{
		if (dependences.size() > 0)
		{
			List<Rule> rules = new ArrayList<Rule>();
			ResultSet rs = null;
			PreparedStatement ps = null;
			String nomeRegra = "";
			try
			{
				StringBuilder buf = new StringBuilder();
				buf.append(a.a(""));
				buf.append(a.a(""));
				buf.append(a.a(""));
				// Builds one clause per code: the first gets an opening fragment, later ones a
				// separating fragment, and the last a closing fragment. With codes [5, 9] the
				// result is prefix, open, 5, separator, 9, close; a single code takes both the
				// first and last branches.
				for (int index = 0; index < dependences.size(); index++)
				{
					Integer dependence = dependences.get(index);
					if (index == 0)
						buf.append(a.a(""));
					else
						buf.append(a.a(""));
					buf.append(a.a("") + dependence);
					if (index == dependences.size() - 1)
						buf.append(a.a(""));
				}
				String query = buf.toString();
				ps = connection.getPreparedStatement(query);
				rs = ps.executeQuery();
				while (rs.next())
				{
					Rule r = new Rule();
					r.setCodigo(rs.getLong(a.a("")));
					// Kept outside the try so the wrapped exception names the last rule read.
					nomeRegra = rs.getString(a.a(""));
					r.setNome(RulesFunctions.reduceVariable(nomeRegra));
					r.setNomeOriginal(nomeRegra);
					r.setDescricao(rs.getString(a.a("")));
					r.setHash(rs.getString(a.a("")));
					String conteudo = null;
					int col = rs.findColumn(a.a(""));
					// The column's SQL type decides whether content is read as bytes or as a
					// string.
					switch (rs.getMetaData().getColumnType(col))
					{
						case Types.LONGVARBINARY:
						case Types.VARBINARY:
						case Types.BINARY:
						case Types.BLOB:
							// Binary columns may hold GZip-compressed content
							{
								ResultSet resultSet = rs;
								byte[] bytes = resultSet.getBytes(col);
								// Compressed bytes are uncompressed; plain bytes are decoded with
								// Settings.CHARSET.
								if (Functions.isGZipCompressed(bytes))
									conteudo = Functions.uncompressing(bytes);
								else
									conteudo = new String(rs.getBytes(col), Settings.CHARSET);
							}
							break;
						default:
							conteudo = rs.getString(col);
					}
					// Null or blank content marks the rule with a compressed error instead of
					// failing, and the rule is still added to the list.
					if (conteudo != null && !conteudo.trim().equals(""))
					{
						SAXBuilder sb = new SAXBuilder();
						Document doc = sb.build(new StringReader(conteudo.trim()));
						Element rootElement = doc.getRootElement();
						r.setRoot(rootElement);
					}
					else
						r.setCompressedError(true);
					rules.add(r);
				}
				return rules;
			}
			catch (Exception e)
			{
				// Any failure, XML parse errors included, becomes a WFRException carrying the last
				// rule name, which is empty if no row was read.
				throw new WFRException(e, ExceptionMessage.ERROR_BUILDING_CLIENT_RULE, nomeRegra);
			}
			finally
			{
				DBConnection.close(ps);
				DBConnection.close(rs);
			}
		}
		else
			return Collections.emptyList();
	}

	private void createRulesHash(DBConnection connection) throws Exception
	{
		if (dependences.size() > 0)
		{
			ResultSet rs = null;
			PreparedStatement ps = null;
			try
			{
				StringBuilder buf = new StringBuilder();
				buf.append(a.a(""));
				buf.append(a.a(""));
				buf.append(a.a(""));
				for (int i = 0; i < dependences.size(); i++)
				{
					Integer dependence = dependences.get(i);
					if (i == 0)
						buf.append(a.a(""));
					else
						buf.append(a.a(""));
					buf.append(a.a("") + dependence);
					if (i == dependences.size() - 1)
						buf.append(a.a(""));
				}
				String query = buf.toString();
				ps = connection.getPreparedStatement(query);
				rs = ps.executeQuery();
				String hash = "";
				// Row order changes the result: rows "ab" then "cd" hash "abcd".
				while (rs.next())
					hash += rs.getString(a.a(""));
				jsHash = hash.hashCode();
			}
			catch (Exception e)
			{
				throw new WFRException(ExceptionMessage.ERROR_CATCH_HASH_CLIENT_RULES);
			}
			finally
			{
				DBConnection.close(ps);
				DBConnection.close(rs);
			}
		}
	}
}
