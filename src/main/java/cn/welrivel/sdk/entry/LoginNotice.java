package cn.welrivel.sdk.entry;

/** The notice the init config asks to show after login. */
public class LoginNotice {
    private final int id;
    private final String title;
    private final String content;

    public LoginNotice(int id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
}
