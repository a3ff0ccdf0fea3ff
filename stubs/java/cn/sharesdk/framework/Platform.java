/* Stand-in for ShareSDK: a share target and the parameters of one share to it. */
package cn.sharesdk.framework;

public abstract class Platform {
	public abstract String getName();

	public static class ShareParams {
		String text;
		String imagePath;

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
