package com.uservoice.uservoicesdk;

/**
 * Stand-in for the UserVoice SDK's Config (feedback desk): the site and which panels show.
 */
public class Config {
	private final String site;
	private boolean showKnowledgeBase = true;
	private boolean showForum = true;
	private boolean showPostIdea = true;

	public Config(String site) {
		this.site = site;
	}

	public String getSite() {
		return site;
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
