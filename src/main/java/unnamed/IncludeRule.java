package unnamed;

/**
 * The mirror of FilterRule: an accepted node stays included (followed) exactly when the pattern
 * matches.
 */
public class IncludeRule extends MatchRule
{
	public IncludeRule(PatternType type, String pattern)
	{
		this(type, pattern, null, 0);
	}

	public IncludeRule(PatternType type, String pattern, RuleTarget target, int depth)
	{
		super(type, pattern, target, depth);
	}

	public void handle(UriNode node)
	{
		if (accepts(node))
			node.setExcluded(!matches(node));
	}
}
