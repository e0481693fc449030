/*
 * Holds one row of task data: id, name, page address, XPath, interval, countdown and last
 * response.
 */
package galsato.example.galsato;

public class itemSQL {

    int id;
    String name;
    boolean box;
    String html;
    String XPath;
    int interval;
    long countdown;
    String Response;

    itemSQL(int id, String name, String html, String xpath, int interval, int box, long countdown, String response) {
        this.id = id;
        this.name = name;
        this.html = html;
        this.XPath = xpath;
        this.interval = interval;
        this.countdown = countdown;
        this.Response  = response;
        // Turns the integer flag into a boolean, with only 1 meaning true.
        if (box==1){this.box = true;}
        else{this.box = false;}
    }
}
