/*
 * Read-only bundle of home page content: ad and article lists, four Product lists (best, top,
 * fightgroup, distro) and one nested Activity. Nothing here creates defaults, so any list, or the
 * activity, is null when it is absent.
 */
package com.ralmerex.model;

import java.util.List;

public class HomeData {

	private List<Advertisement> ad;
	private List<ArticleInfo> article;
	private List<Product> best;
	private List<Product> top;
	private List<Product> fightgroup;
	private List<Product> distro;
	/**
	 * This Activity is the nested HomeData.Activity, not an Android Activity.
	 */
	private Activity activity;

	public List<Advertisement> getAd() {
		return ad;
	}

	public List<ArticleInfo> getArticle() {
		return article;
	}

	public List<Product> getBest() {
		return best;
	}

	public List<Product> getTop() {
		return top;
	}

	public List<Product> getFightgroup() {
		return fightgroup;
	}

	public List<Product> getDistro() {
		return distro;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * The home page's timed activity: when it ends and its products.
	 */
	public static class Activity {

		private String over_time;
		private List<Product> list;

		public String getOver_time() {
			return over_time;
		}

		public List<Product> getList() {
			return list;
		}
	}
}
