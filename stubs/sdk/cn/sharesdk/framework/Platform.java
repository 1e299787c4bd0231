// Stand-in for Mob ShareSDK, which no registry serves: sharing goes through Android's share sheet.
package cn.sharesdk.framework;

public class Platform {
    private final String name;
    private final int id;

    public Platform(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public static class ShareParams {
        private String text, title, titleUrl, imagePath;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
