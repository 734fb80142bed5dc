package com.uservoice.uservoicesdk;

/**
 * Stand-in for the UserVoice SDK's Config (feedback desk): which panels show (the site goes unused).
 */
public class Config {
	private boolean showKnowledgeBase = true;
	private boolean showForum = true;
	private boolean showPostIdea = true;

	public Config(String site) {
	}

	public boolean shouldShowKnowledgeBase() {
		return showKnowledgeBase;
	}

	public void setShowKnowledgeBase(boolean show) {
		showKnowledgeBase = show;
	}

	public boolean shouldShowForum() {
		return showForum;
	}

	public void setShowForum(boolean show) {
		showForum = show;
	}

	public boolean shouldShowPostIdea() {
		return showPostIdea;
	}

	public void setShowPostIdea(boolean show) {
		showPostIdea = show;
	}
}
