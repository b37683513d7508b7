/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: the XQuery subset the project uses.
 *   expr    := single (',' single)*
 *   single  := 'if' '(' expr ')' 'then' single 'else' single | path (('=' | '>') path)?
 *   path    := step ('/' step)*
 *   step    := primary ('[' number ']' | '[' expr ']')*
 *   primary := '.' | '*' | '@'NAME | NAME | 'string' | number | data(expr) | doc(expr)
 *            | '(' expr ')' | '(' expr ')' '*'
 * Names match by local name. '=' and '>' compare numbers when both sides are
 * numbers, else strings. The structure step E/(S)* gives E's child elements: the
 * stand-in reads data as XML only, so the schema S is not applied.
 */
package fr.gael.drb.query;

import fr.gael.drb.DrbAttribute;
import fr.gael.drb.DrbFactory;
import fr.gael.drb.DrbItem;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.value.Value;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query
{
	private interface Expression
	{
		List<DrbItem> evaluate(DrbItem context);
	}

	private static final List<DrbItem> TRUE = Collections.<DrbItem>singletonList(new fr.gael.drb.value.String("true"));

	private final String text;
	private final Environment environment;
	private final List<String> tokens = new ArrayList<String>();
	private int position = 0;
	private final Expression expression;

	public Query(String text)
	{
		this(text, null);
	}

	/**
	 * @throws IllegalArgumentException if the text is outside the supported subset.
	 */
	public Query(String text, Environment environment)
	{
		this.text = text;
		this.environment = environment;
		tokenize();
		expression = parseExpression();
		if (position < tokens.size())
			throw error();
	}

	/** Evaluates the query with context as context item (null for none). */
	public DrbSequence evaluate(DrbNode context)
	{
		return new DrbSequence(expression.evaluate(context));
	}

	private void tokenize()
	{
		int index = 0;
		while (index < text.length())
		{
			char character = text.charAt(index);
			int start = index++;
			if (Character.isWhitespace(character))
				continue;
			if (character == '\'' || character == '"')
			{
				index = text.indexOf(character, start + 1) + 1;
				if (index == 0)
					throw error();
			}
			else if (Character.isDigit(character))
				while (index < text.length() && (Character.isDigit(text.charAt(index)) || text.charAt(index) == '.'))
					index++;
			else if (Character.isLetter(character) || character == '_')
				while (index < text.length() && (Character.isLetterOrDigit(text.charAt(index)) || "_-.:".indexOf(text.charAt(index)) >= 0))
					index++;
			tokens.add(text.substring(start, index));
		}
	}

	private String peek(int offset)
	{
		return (position + offset < tokens.size()) ? tokens.get(position + offset) : "";
	}

	private boolean accept(String token)
	{
		if (!peek(0).equals(token))
			return false;
		position++;
		return true;
	}

	private void expect(String token)
	{
		if (!accept(token))
			throw error();
	}

	private IllegalArgumentException error()
	{
		return new IllegalArgumentException("Unsupported query (at token " + (position + 1) + "): " + text);
	}

	private Expression parseExpression()
	{
		final List<Expression> parts = new ArrayList<Expression>();
		parts.add(parseSingle());
		while (accept(","))
			parts.add(parseSingle());
		if (parts.size() == 1)
			return parts.get(0);
		return context -> {
			List<DrbItem> result = new ArrayList<DrbItem>();
			for (Expression part : parts)
				result.addAll(part.evaluate(context));
			return result;
		};
	}

	private Expression parseSingle()
	{
		if (peek(0).equals("if") && peek(1).equals("("))
		{
			position += 2;
			Expression condition = parseExpression();
			expect(")");
			expect("then");
			Expression then_expression = parseSingle();
			expect("else");
			Expression else_expression = parseSingle();
			// Any non-empty result counts as true here, so a condition that gives the single
			// string "" or the number 0 takes the then branch, while XQuery's effective boolean
			// value makes those false and takes the else branch.
			return context -> condition.evaluate(context).isEmpty() ? else_expression.evaluate(context)
					: then_expression.evaluate(context);
		}
		Expression left = parsePath();
		boolean greater = peek(0).equals(">");
		if (!accept("=") && !accept(">"))
			return left;
		Expression right = parsePath();
		return context -> compare(left.evaluate(context), right.evaluate(context), greater)
				? TRUE : Collections.<DrbItem>emptyList();
	}

	private Expression parsePath()
	{
		final List<Expression> steps = new ArrayList<Expression>();
		steps.add(parseStep());
		while (accept("/"))
			steps.add(parseStep());
		return context -> {
			List<DrbItem> result = steps.get(0).evaluate(context);
			for (int istep = 1; istep < steps.size(); istep++)
			{
				List<DrbItem> next = new ArrayList<DrbItem>();
				for (DrbItem item : result)
					next.addAll(steps.get(istep).evaluate(item));
				result = next;
			}
			return result;
		};
	}

	private Expression parseStep()
	{
		Expression step = parsePrimary();
		while (accept("["))
		{
			final Expression base = step;
			if (peek(0).matches("\\d+") && peek(1).equals("]"))
			{
				int index = Integer.parseInt(tokens.get(position++));
				step = context -> {
					List<DrbItem> items = base.evaluate(context);
					return (index >= 1 && index <= items.size())
							? Collections.singletonList(items.get(index - 1)) : Collections.<DrbItem>emptyList();
				};
			}
			else
			{
				Expression predicate = parseExpression();
				step = context -> {
					List<DrbItem> items = new ArrayList<DrbItem>();
					// An item is kept whenever the predicate gives any non-empty result, so
					// [data(@n)] keeps an element whose n attribute is "", while XQuery treats
					// that empty string as false and drops it; only a literal integer such as [2]
					// selects by position.
					for (DrbItem item : base.evaluate(context))
						if (!predicate.evaluate(item).isEmpty())
							items.add(item);
					return items;
				};
			}
			expect("]");
		}
		return step;
	}

	private Expression parsePrimary()
	{
		String token = peek(0);
		position++;
		if (token.equals("("))
		{
			Expression inner = parseExpression();
			expect(")");
			return accept("*") ? context -> children(context, null) : inner;
		}
		if (token.equals("."))
			return context -> (context == null) ? Collections.<DrbItem>emptyList() : Collections.singletonList(context);
		if (token.equals("*"))
			return context -> children(context, null);
		if (token.equals("@"))
		{
			String name = localName(peek(0));
			position++;
			return context -> {
				DrbAttribute attribute = (context instanceof DrbNode) ? ((DrbNode) context).getAttribute(name) : null;
				return (attribute == null) ? Collections.<DrbItem>emptyList() : Collections.<DrbItem>singletonList(attribute);
			};
		}
		if (token.startsWith("'") || token.startsWith("\"") || (token.length() > 0 && Character.isDigit(token.charAt(0))))
		{
			List<DrbItem> literal = Collections.singletonList(new fr.gael.drb.value.String(
					Character.isDigit(token.charAt(0)) ? token : token.substring(1, token.length() - 1)));
			return context -> literal;
		}
		if (token.length() == 0 || !(Character.isLetter(token.charAt(0)) || token.charAt(0) == '_'))
			throw error();
		if (accept("("))
		{
			Expression argument = parseExpression();
			expect(")");
			if (token.equals("data"))
				return context -> {
					List<DrbItem> values = new ArrayList<DrbItem>();
					for (DrbItem item : argument.evaluate(context))
						if (item.getValue() != null)
							values.add(item.getValue());
					return values;
				};
			if (token.equals("doc"))
				return context -> document(argument.evaluate(context));
			throw error();
		}
		String name = localName(token);
		return context -> children(context, name);
	}

	private static String localName(String name)
	{
		return name.substring(name.indexOf(':') + 1);
	}

	/** Child elements of context, all of them or those of that local name. */
	private static List<DrbItem> children(DrbItem context, String name)
	{
		List<DrbItem> result = new ArrayList<DrbItem>();
		if (context instanceof DrbNode)
			for (int ichild = 0; ichild < ((DrbNode) context).getChildrenCount(); ichild++)
			{
				DrbNode child = ((DrbNode) context).getChildAt(ichild);
				if (name == null || name.equals(child.getName()))
					result.add(child);
			}
		return result;
	}

	private List<DrbItem> document(List<DrbItem> argument)
	{
		if (argument.isEmpty())
			return Collections.emptyList();
		String uri = "" + argument.get(0).getValue();
		if (environment != null && environment.getBaseURI() != null && !new File(uri).isAbsolute()
				&& !uri.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*"))
			uri = URI.create(environment.getBaseURI()).resolve(uri).toString();
		DrbNode document = DrbFactory.openURI(uri);
		return (document == null) ? Collections.<DrbItem>emptyList() : Collections.<DrbItem>singletonList(document);
	}

	private static boolean compare(List<DrbItem> left, List<DrbItem> right, boolean greater)
	{
		for (DrbItem left_item : left)
			for (DrbItem right_item : right)
			{
				String left_text = "" + left_item.getValue();
				String right_text = "" + right_item.getValue();
				Double left_number = number(left_text);
				Double right_number = number(right_text);
				// Both texts are tried as numbers whatever their type, so an element with the text
				// 010 equals the string literal '10' here. XQuery compares an untyped value with a
				// string as strings, so it finds those two unequal.
				int order = (left_number != null && right_number != null)
						? left_number.compareTo(right_number) : left_text.compareTo(right_text);
				if (greater ? order > 0 : order == 0)
					return true;
			}
		return false;
	}

	private static Double number(String text)
	{
		try
		{
			return Double.valueOf(text.trim());
		}
		catch (NumberFormatException exception)
		{
			return null;
		}
	}
}
