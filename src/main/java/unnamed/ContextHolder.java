package unnamed;

public class ContextHolder
{
    private final AgentSettings context;
    
    private final DocumentSet fallback;
    
    public ContextHolder(AgentSettings context)
    {
        this.context = context;
        // This is the only constructor, so fallback is always null.
        this.fallback = null;
    }
    
    public AgentSettings getContext()
    {
        return context;
    }
}
