/*
 * Runs a background thread that, every 20 seconds, downloads three news web pages with Jsoup and
 * turns each item into a clickable card. Each page has its own loader, and each loader returns its
 * cards keyed by a Date. startThread merges the three maps, orders the cards newest first and
 * passes them to the JavaFX thread. There they replace the content of the controller's scroller
 * inside a new masonry pane. The worker fills the shared list nodert and a UI runnable reads it.
 * stopTask may be called only after startThread, because it interrupts the thread that startThread
 * stored in th.
 */
package vin.update;

import com.jfoenix.controls.JFXMasonryPane;
import com.jfoenix.controls.JFXScrollPane;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import vin.controller.NewsController;

public class ServiceNews {

    /**
     * Only the worker loop reads this; it keeps the loop going while true.
     */
    boolean flag = true;
    /**
     * The worker thread is created by startThread; stopTask interrupts it, so stopTask throws
     * NullPointerException if startThread was never called.
     */
    Thread th = null;

    public ServiceNews() {
        this.flag = true;
    }
      
    /**
     * The cards of the current cycle, in display order; the worker refills this list and the
     * runnable posted to the JavaFX thread copies it into the new masonry pane.
     */
    ObservableList<Node> nodert = FXCollections.observableArrayList();
    
    /**
     * Counts refresh cycles and becomes the id of each new masonry pane, so the third cycle's pane
     * has id "3".
     */
    int idincr = 0;

    public void startThread(NewsController controller) {
        // All network work and card building happen here, off the JavaFX thread, so page downloads
        // do not freeze the interface.
        th = new Thread(() -> {
            try {
                // flag is never set to false in this class. The loop ends only through an
                // interrupt.
                while (flag) {
                    try {
                    // Counts every cycle, including ones that later fail, so pane ids can skip
                    // numbers.
                    idincr++;
                    // Entries are keyed by date. Within the F&N and SIAN feeds an equal Date is
                    // moved on by a millisecond; across feeds merged by putAll, and within the
                    // BELBEZO feed, a second card with an equal Date replaces the first.
                    Map<Date,AnchorPane> m = new HashMap<>();                   
                    SimpleDateFormat formato3 = new SimpleDateFormat("dd/MM/yyyy");
                    Document doc=null;
                    // Empties the previous cycle's cards before refilling, so cards never pile up
                    // from one cycle to the next.
                    nodert.clear();                   
                    // A network failure makes Jsoup throw IOException, which jumps to the catch
                    // below and skips the remaining feeds and the display update for this cycle.
                    doc = Jsoup.connect("http://www.vendor-news.example/news").get();                  
                    Map<Date,AnchorPane> fn = loadFEN(doc);                                       
                    m.putAll(fn);
                                               
                    doc = Jsoup.connect("http://www.sian.it/portale-mipaaf/archivioNotizie.jsp?categoria=N").get();                   
                    Map<Date,AnchorPane> mipaaf = loadMIPAAF(doc);                                    
                    m.putAll(mipaaf);
                    
                    
                    doc = Jsoup.connect("https://telematico.adm.gov.it/TelematicoServiziDiUtilitaWebNG/ServiziDiUtilitaServlet?UC=1&SC=1&ST=1").get();                   
                    Map<Date,AnchorPane> mert = loadDogane(doc);                                     
                    m.putAll(mert);
                    
                    // Sorting by Date in reverse order puts the newest cards first; a card dated
                    // to a later day comes before one dated to an earlier day.
                    Map<Date,AnchorPane> sortedMap = new TreeMap<Date,AnchorPane>(Collections.reverseOrder());
                    sortedMap.putAll(m);                                       
                    for (Map.Entry<Date, AnchorPane> entry : sortedMap.entrySet()) {                             
                        nodert.add(entry.getValue());
                    }                                    
                    // Scene graph changes have to run on the JavaFX application thread, so the
                    // whole display update is posted there.
                    Platform.runLater(new Runnable() {                        
                        @Override
                        public void run() {                                                       
                           // This runnable is queued behind the current one, so the layout request
                           // runs after the new pane has been set as content.
                           Platform.runLater(() -> {
                            controller.scroller.requestLayout();
                              });     
                            // A new pane every cycle means the old cards are dropped together with
                            // the old pane when the content is replaced below.
                            controller.masonery = new JFXMasonryPane();
                            controller.masonery.setId(idincr+"");
                            controller.masonery.getChildren().removeAll();                                                    
                            controller.masonery.getChildren().addAll(nodert);                            
                            // Swapping the content replaces everything shown from the previous
                            // cycle in one step.
                            controller.scroller.setContent(controller.masonery);
                            controller.scroller.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                            controller.scroller.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                            controller.scroller.setFitToWidth(true);
                            controller.scroller.setFitToHeight(true);
                            JFXScrollPane.smoothScrolling(controller.scroller);                                                                    
                        }
                    });                                        
                    } catch (IOException | ParseException ex) {
                        ex.printStackTrace();
                    }
                    // The 20-second pause runs after both successful and failed cycles; an
                    // interrupt here throws InterruptedException and ends the loop.
                    Thread.sleep(20000);                                                                         
                }
            } catch (InterruptedException ex) {
                // th is the running thread itself, so this sets its interrupt status again before
                // the lambda returns and the thread ends.
                if (th!=null) {
                    th.interrupt();
                }
            }
        });
        th.start();
    }
    
    /**
     * Builds the "F&N" cards: titles, summaries and categories come from three separate class
     * selections and are matched up by position.
     */
    private Map<Date,AnchorPane> loadFEN(Document doc) throws ParseException{
       Map<Date,AnchorPane> ret = new HashMap<>();
       Elements titleElems = doc.select(".cmsFieldtitleComp");
       Elements summaryElems = doc.select(".cmsFieldsummaryComp");
       Elements categoryElems = doc.select(".cmsFieldcategoriesComp");
       List<Element> newsToSendd = new ArrayList<>();
            Element newRowFN = null;
            // Both summaryElems and categoryElems need at least as many entries as titleElems, or
            // get(i) throws IndexOutOfBoundsException.
            for (int i = 0; i < titleElems.size(); i++) {
                String titolo = titleElems.get(i).text();
                String corpo = summaryElems.get(i).text();
                String categoria = categoryElems.get(i).text();
                // Only items whose category text contains "wbs" become cards; all other items are
                // skipped without a trace.
                if (categoria.contains("wbs")) { 
                    // The card is 350 by 128: a 45-wide coloured strip on the left holding a
                    // rotated source label, and a VBox with title and body to its right.
                    AnchorPane panAnch = new AnchorPane();
                    panAnch.setPrefSize(350, 128);                                                    
                    panAnch.setStyle("-fx-background-color: white; -fx-effect: dropshadow(gaussian, rgb(0.0, 0.0, 0.0, 0.15), 6.0, 0.7, 0.0,1.5);");
                    panAnch.setCursor(Cursor.HAND);

                    StackPane inside = new StackPane();
                    inside.setPrefSize(45, 128);
                    inside.setMaxSize(45, 128);
                    inside.setStyle("-fx-background-color:#00A65A;");
                    AnchorPane.setLeftAnchor(inside, 0d);
                    AnchorPane.setTopAnchor(inside, 0d);
                    AnchorPane.setBottomAnchor(inside, 0d);

                    AnchorPane panins = new AnchorPane();
                    AnchorPane.setLeftAnchor(panins, 0d);
                    AnchorPane.setTopAnchor(panins, 0d);
                    AnchorPane.setBottomAnchor(panins, 0d);
                    AnchorPane.setTopAnchor(panins, 0d);

                    // A left anchor of 50 places the text 5 pixels to the right of the 45-wide
                    // strip.
                    VBox vb = new VBox();   
                    AnchorPane.setLeftAnchor(vb, 50d);
                    AnchorPane.setTopAnchor(vb, 0d);
                    AnchorPane.setBottomAnchor(vb, 0d);
                    AnchorPane.setRightAnchor(vb, 0d);
                    
                    Label setter = new Label();
                    setter.setText("F&N");
                    // The -90 rotation turns the source name so it reads upward along the narrow
                    // strip.
                    setter.setStyle("-fx-rotate: -90;-fx-font-size: 20; -fx-font-weight: bold; -fx-text-fill:#FFFFFF;");
                    setter.setAlignment(Pos.CENTER);
                    AnchorPane.setLeftAnchor(setter, 0d);
                    AnchorPane.setTopAnchor(setter, 0d);
                    AnchorPane.setBottomAnchor(setter, 0d);
                    AnchorPane.setTopAnchor(setter, 0d);

                    Label lb_title = new Label();
                    lb_title.setStyle("-fx-font-size: 20; -fx-font-weight: bold;");
                    Label lb_down = new Label();

                    lb_down.setStyle("-fx-font-size: 16;");
                    lb_down.setWrapText(true);
                    lb_down.setMaxWidth(Double.MAX_VALUE);
                    lb_title.setMaxWidth(Double.MAX_VALUE);
                    // The title is fixed at 50 pixels high, so a long title is clipped while the
                    // wrapping body takes the remaining height.
                    lb_title.setMinHeight(50);
                    lb_title.setMaxHeight(50);            
                    Calendar cal = Calendar.getInstance();                     
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.S");                                                                                          
                    // The day comes from the title's first 10 characters and the time of day is
                    // the current clock, so all cards for one day share a key except for
                    // milliseconds.
                    String data = titolo.substring(0, 10)+" "+sdf.format(cal.getTime());
                    SimpleDateFormat formato3 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.S");                    
                    // A title whose first 10 characters are not a dd/MM/yyyy date throws
                    // ParseException. That exception leaves this method and skips this refresh.
                    java.util.Date date = formato3.parse(data);        
                    lb_down.setText(corpo);
                    lb_title.setText(titolo);                  
                    // Bumps the key by one millisecond until it is free; three items with the same
                    // day and time T get keys T, T+1 and T+2, so none replaces another in ret.
                    while (ret.containsKey(date)) {
                        date = new Date(date.getTime() + 1);
                    }
                    // Only the body label responds to a click, even though the whole card shows a
                    // hand cursor.
                    lb_down.setOnMouseClicked(
                        new EventHandler() {
                            public void handle(Event event) {
                                // Where the platform has no Desktop or it cannot browse, the click
                                // does nothing.
                                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                                if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                                    try {
                                        URL url = new URL("http://www.vendor-news.example/news");
                                        URI uri = url.toURI();
                                        desktop.browse(uri);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    );                                                                                                                                                 
                  
                    // The strip is added to the card before the VBox, so the VBox is drawn on top
                    // where the two overlap.
                    panins.getChildren().add(setter);
                    inside.getChildren().add(panins);
                    vb.getChildren().add(lb_title);
                    vb.getChildren().add(lb_down);
                    panAnch.getChildren().add(inside);
                    panAnch.getChildren().add(vb);
                    ret.put(date, panAnch);                                                                                                                                                         
                }
            }
       return ret;
    }
    
    
    /**
     * Builds the "SIAN" cards, one for every a.notizie-box element and without filtering, using
     * the same card layout as the "F&N" feed.
     */
    private Map<Date,AnchorPane> loadMIPAAF(Document doc) throws ParseException{
       Map<Date,AnchorPane> ret = new HashMap<>();
            Elements e = doc.select("a.notizie-box");
            
            for (int i = 0; i < e.size(); i++) {
                AnchorPane panAnch = new AnchorPane();
                panAnch.setPrefSize(350, 128);                                                    
                   panAnch.setStyle("-fx-background-color: white; -fx-effect: dropshadow(gaussian, rgb(0.0, 0.0, 0.0, 0.15), 6.0, 0.7, 0.0,1.5);");
                   panAnch.setCursor(Cursor.HAND);

                   StackPane inside = new StackPane();
                   inside.setPrefSize(45, 128);
                   inside.setMaxSize(45, 128);
                   inside.setStyle("-fx-background-color: #F39C12;");
                   AnchorPane.setLeftAnchor(inside, 0d);
                   AnchorPane.setTopAnchor(inside, 0d);
                   AnchorPane.setBottomAnchor(inside, 0d);

                   AnchorPane panins = new AnchorPane();
                   AnchorPane.setLeftAnchor(panins, 0d);
                   AnchorPane.setTopAnchor(panins, 0d);
                   AnchorPane.setBottomAnchor(panins, 0d);
                   AnchorPane.setTopAnchor(panins, 0d);

                   VBox vb = new VBox();   
                   AnchorPane.setLeftAnchor(vb, 50d);
                   AnchorPane.setTopAnchor(vb, 0d);
                   AnchorPane.setBottomAnchor(vb, 0d);
                   AnchorPane.setRightAnchor(vb, 0d);
                   
                   Label setter = new Label();
                   setter.setText("SIAN");
                   setter.setStyle("-fx-rotate: -90;-fx-font-size: 20; -fx-font-weight: bold; -fx-text-fill:#FFFFFF;");
                   setter.setAlignment(Pos.CENTER);
                   AnchorPane.setLeftAnchor(setter, 0d);
                   AnchorPane.setTopAnchor(setter, 0d);
                   AnchorPane.setBottomAnchor(setter, 0d);
                   AnchorPane.setTopAnchor(setter, 0d);

                   Label lb_title = new Label();
                   lb_title.setStyle("-fx-font-size: 20; -fx-font-weight: bold;");
                   Label lb_down = new Label();

                   lb_down.setStyle("-fx-font-size: 16;");
                   lb_down.setWrapText(true);
                   lb_down.setMaxWidth(Double.MAX_VALUE);
                   lb_title.setMaxWidth(Double.MAX_VALUE);
                   lb_title.setMinHeight(50);
                   lb_title.setMaxHeight(50);            
                   Calendar cal = Calendar.getInstance();                     
                   SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.S");                                                                                          
                   // Inserting a line break after each strong element keeps its text apart from
                   // the following text when text() flattens the box below; this changes the
                   // parsed document.
                   e.get(i).select("strong").after("<br>");                
                   // The date is the first 10 characters of the box's trimmed text, with the
                   // current time appended as in the "F&N" feed; a shorter text makes substring
                   // throw.
                   String data = e.get(i).getElementsByClass("notizie-box").text().trim().substring(0, 10)+" "+sdf.format(cal.getTime());
                    SimpleDateFormat formato3 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.S");                    
                    java.util.Date date = formato3.parse(data);                                        
                   while (ret.containsKey(date)) {
                       date = new Date(date.getTime() + 1);
                   }
                   String er = e.get(i).text().trim();
                   // The split point is just past "NEWS" plus one character; with no "NEWS",
                   // indexOf returns -1, so the title is the first 4 characters and the body
                   // starts at index 4.
                   String corpo = er.substring(er.indexOf("NEWS")+5,er.length());
                   String title = er.substring(0,er.indexOf("NEWS")+5);
                   lb_down.setText(corpo);
                   lb_title.setText(title);     
                   // As with the other cards, only the body label opens the source page, and only
                   // when the desktop can browse.
                   lb_down.setOnMouseClicked(
                       new EventHandler() {
                           public void handle(Event event) {
                               Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                               if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                                   try {
                                       URL url = new URL("http://www.sian.it/portale-mipaaf/archivioNotizie.jsp?categoria=N");
                                       URI uri = url.toURI();
                                       desktop.browse(uri);
                                   } catch (URISyntaxException | IOException ex) {                                                                                    
                                       ex.printStackTrace();
                                       
                                   }
                               }
                           }
                       }
                   );                                                                                                                                                 

                   panins.getChildren().add(setter);
                   inside.getChildren().add(panins);
                   vb.getChildren().add(lb_title);
                   vb.getChildren().add(lb_down);
                   panAnch.getChildren().add(inside);
                   panAnch.getChildren().add(vb);
                   ret.put(date, panAnch);
            }
        return ret;    
    }
    
    
    /**
     * Builds "BELBEZO" cards from the rows of table.tabella_d, skipping the header row.
     */
    private Map<Date,AnchorPane> loadDogane(Document doc) throws ParseException{
        // Unlike the other feeds, the key is the timestamp read from the row itself, with no
        // millisecond bump.
        Map<Date,AnchorPane> ret = new HashMap<>();
        Elements e = doc.select("table.tabella_d tr");
        for (int i = 0; i < e.size(); i++) {        
            AnchorPane panAnch = new AnchorPane();
            panAnch.setPrefSize(350, 128);                                                    
            panAnch.setStyle("-fx-background-color: white; -fx-effect: dropshadow(gaussian, rgb(0.0, 0.0, 0.0, 0.15), 6.0, 0.7, 0.0,1.5);");
            panAnch.setCursor(Cursor.HAND);

            StackPane inside = new StackPane();
            inside.setPrefSize(45, 128);
            inside.setMaxSize(45, 128);
            inside.setStyle("-fx-background-color: #F39C12;");
            AnchorPane.setLeftAnchor(inside, 0d);
            AnchorPane.setTopAnchor(inside, 0d);
            AnchorPane.setBottomAnchor(inside, 0d);

            AnchorPane panins = new AnchorPane();
            AnchorPane.setLeftAnchor(panins, 0d);
            AnchorPane.setTopAnchor(panins, 0d);
            AnchorPane.setBottomAnchor(panins, 0d);
            AnchorPane.setTopAnchor(panins, 0d);

            VBox vb = new VBox();   
            // The offset is 70 here, against 50 in the other feeds, leaving room for the wider
            // "BELBEZO" label.
            AnchorPane.setLeftAnchor(vb, 70d);
            AnchorPane.setTopAnchor(vb, 0d);
            AnchorPane.setBottomAnchor(vb, 0d);
            AnchorPane.setRightAnchor(vb, 0d);

            Label setter = new Label();
            setter.setText("BELBEZO");
            setter.setStyle("-fx-rotate: -90;-fx-font-size: 20; -fx-font-weight: bold; -fx-text-fill:#FFFFFF;");
            setter.setAlignment(Pos.CENTER);
            AnchorPane.setLeftAnchor(setter, 0d);
            AnchorPane.setTopAnchor(setter, 0d);
            AnchorPane.setBottomAnchor(setter, 0d);
            AnchorPane.setTopAnchor(setter, 0d);
             
            Label lb_title = new Label();
            lb_title.setStyle("-fx-font-size: 20; -fx-font-weight: bold;");
            Label lb_down = new Label();

            lb_down.setStyle("-fx-font-size: 16;");
            lb_down.setWrapText(true);
            lb_down.setMaxWidth(Double.MAX_VALUE);
            lb_title.setMaxWidth(Double.MAX_VALUE);
            lb_title.setMinHeight(50);
            lb_title.setMaxHeight(50);           
            // Jsoup's select includes the element it is called on, so this returns at least the
            // row itself plus any rows nested inside it.
            Elements eles = e.get(i).select("tr");
            String data ="";
            Date date = null;
            String title = "";
            String corpo = "";
            // the first row is the table header
            if (i>0) {
                
                for (int j = 0; j < eles.size(); j++) {
                    Elements eles_inside = eles.get(j).select("tr");
                    for (int k = 0; k < eles_inside.size(); k++) {
                        Elements tds = eles_inside.get(k).select("td");
                        // Column 1 holds the timestamp and column 2 the body text; other columns
                        // are read but ignored.
                        for (int l = 0; l < tds.size(); l++) {
                            String val = tds.get(l).text().trim();                            
                            if (l ==1) {
                                data = val;
                            }else if (l ==2) {
                                 corpo = val;
                             }                             
                        }
                        // A data row with fewer than two cells leaves data empty, so parse throws
                        // ParseException and the whole refresh cycle is skipped.
                        SimpleDateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");  
                        date = dataFormat.parse(data);
                        lb_down.setText(corpo);
                        // The title shows only the day, month and year of the parsed timestamp in
                        // the system time zone, written as dd/MM/yyyy followed by " NEWS".
                        Instant in = date.toInstant();
                        String meses = String.format("%02d", in.atZone(ZoneId.systemDefault()).getMonthValue());
                        String gg = String.format("%02d", in.atZone(ZoneId.systemDefault()).getDayOfMonth());
                        String anno = String.valueOf(in.atZone(ZoneId.systemDefault()).getYear());
                        lb_title.setText(gg+"/"+meses+"/"+anno+" NEWS");
                        lb_down.setOnMouseClicked(
                            new EventHandler() {
                                public void handle(Event event) {
                                    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                                    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                                        try {
                                            URL url = new URL("https://telematico.adm.gov.it/TelematicoServiziDiUtilitaWebNG/ServiziDiUtilitaServlet?UC=1&SC=1&ST=1");
                                            URI uri = url.toURI();
                                            desktop.browse(uri);
                                        } catch (URISyntaxException | IOException ex) {                                                                                    
                                            ex.printStackTrace();
                                        
                                        }
                                    }
                                }
                            }
                        );                                                                                                                                                 

                        // Assembly and insertion happen inside the innermost loop, once for every
                        // row matched under the current table row.
                        panins.getChildren().add(setter);
                        inside.getChildren().add(panins);
                        vb.getChildren().add(lb_title);
                        vb.getChildren().add(lb_down);
                        panAnch.getChildren().add(inside);
                        panAnch.getChildren().add(vb);
                        ret.put(date, panAnch);
                    }
                }
            }
       }
       return ret;
    }
    
    /**
     * Interrupting the worker ends its loop at the next sleep; a cycle already in progress can
     * still finish and post its display update.
     */
    public void stopTask() {        
        th.interrupt();                                                     
    }
}
