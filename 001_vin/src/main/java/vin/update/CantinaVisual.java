/*
 * Polls the server for each wine vessel's code, capacity and summed movement quantity, turns every
 * record into a card, and shows the cards in the controller's scroll pane on the JavaFX thread.
 * startThread launches a background loop that repeats every 20 seconds, and stopTask interrupts
 * that same thread, so startThread must run first to set th. The worker thread fills nodert and
 * bumps idincr, and a runnable queued on the FX thread then copies nodert into a freshly created
 * masonry pane.
 */
package vin.update;

import com.jfoenix.controls.JFXMasonryPane;
import com.jfoenix.controls.JFXScrollPane;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.controller.CantinaVisualController;
import vin.controller.FXMLDocumentController;

public class CantinaVisual {

    /**
     * Set to true and never cleared here, so the loop is ended through the outer catch rather than
     * through this field.
     */
    boolean flag = true;
    /**
     * The worker created by startThread; stopTask interrupts it.
     */
    Thread th = null;

    public CantinaVisual() {
        flag = true;

    }
    AnchorPane base = new AnchorPane();
    /**
     * Cards built by the worker during one pass; cleared at the start of each pass and read by the
     * FX runnable.
     */
    ObservableList<Node> nodert = FXCollections.observableArrayList();
    /**
     * Incremented once per pass and used as the id of that pass's masonry pane.
     */
    int idincr = 0;

    /**
     * Sends one grouped SELECT, scoped by the four global keys, through the server's
     * "dbInteraction#@" command and parses the reply into an array. The LEFT JOIN with COALESCE
     * gives vessels with no movements a qta of 0. Returns null when the reply contains "#ERR:",
     * and the caller then builds no cards for that pass.
     */
    private JSONArray getVascheGiacenze() throws JSONException {
        JSONArray ret = null;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        // tipoSQL, strSQL, lastID and lenghtBidimensionalArray are parallel lists, so index 0 of
        // each describes the single statement.
        lastID.add(false);
                    
            String query="SELECT a.codice_vaso,a.descr_vaso,a.capacita,COALESCE(SUM(b.qta_mov),0) AS qta FROM gen_vasi_vinari_ana AS a " +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente " +
"WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' GROUP BY a.codice_vaso ";
            strSQL.add(query);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);
            
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        }

        return ret;
    }

    public void startThread(CantinaVisualController controller) {

        // rebuilds the vessel panels every 20 seconds until the thread is interrupted
        th = new Thread(() -> {

            try {
                while (flag) {
                    // A failure while building one pass is printed and the loop still sleeps and
                    // retries. Only an exception thrown from sleep reaches the outer catch.
                    try {
                    idincr++;
                    
                    // Cleared before rebuilding so that cards from the previous pass are not shown
                    // again.
                    nodert.clear();
                    JSONArray ar = getVascheGiacenze();
                    // The null check covers the error reply from getVascheGiacenze.
                    for (int i = 0; ar != null && i < ar.length(); i++) {
                        JSONObject rec = ar.getJSONObject(i);

                        AnchorPane panAnch = new AnchorPane();
                        panAnch.setPrefSize(600, 230);
                        panAnch.setStyle("-fx-background-color: white; -fx-effect: dropshadow(gaussian, rgb(0.0, 0.0, 0.0, 0.15), 6.0, 0.7, 0.0,1.5);");

                        // Left strip, 60 wide, that holds the vessel code and its fill background.
                        AnchorPane inside = new AnchorPane();
                        inside.setPrefSize(60, Double.MAX_VALUE);
                        inside.setMaxSize(60, Double.MAX_VALUE);
                        inside.setStyle("-fx-background-color:#824200;");
                        AnchorPane.setLeftAnchor(inside, 0.0);
                        AnchorPane.setTopAnchor(inside, 0.0);
                        AnchorPane.setBottomAnchor(inside, 0.0);
                        AnchorPane.setRightAnchor(inside, 0.0);
                        
                        AnchorPane panins = new AnchorPane();
                        AnchorPane.setLeftAnchor(panins, 0.0);
                        AnchorPane.setTopAnchor(panins, 0.0);
                        AnchorPane.setBottomAnchor(panins, 0.0);
                        AnchorPane.setRightAnchor(panins, 0.0);

                        HBox vb = new HBox();
                        AnchorPane.setLeftAnchor(vb, 0.0);
                        AnchorPane.setTopAnchor(vb, 0.0);
                        AnchorPane.setBottomAnchor(vb, 0.0);
                        AnchorPane.setRightAnchor(vb, 0.0);
                        vb.setAlignment(Pos.CENTER_LEFT);
                        vb.setSpacing(10);

                        
                        // The code label is rotated -90 degrees so it reads vertically inside the
                        // narrow strip.
                        Label setter = new Label();
                        String cod_vaso=rec.getString("codice_vaso");
                        setter.setText(cod_vaso);
                        setter.setStyle("-fx-rotate: -90;-fx-font-size: 20; -fx-font-weight: bold; -fx-text-fill:#FFFFFF;");
                        setter.setAlignment(Pos.CENTER);
                        AnchorPane.setLeftAnchor(setter, 0.0);
                        AnchorPane.setTopAnchor(setter, 0.0);
                        AnchorPane.setBottomAnchor(setter, 0.0);
                        AnchorPane.setTopAnchor(setter, 0.0);
                        
                        Label hl = new Label();
                        double capacita=rec.getDouble("capacita");
                        hl.setText("Hl: "+capacita);
                        hl.setStyle("-fx-font-size: 14;");
                        hl.setAlignment(Pos.BASELINE_CENTER);
                        
                        javafx.scene.paint.LinearGradient gradient = null;
                        
                        // capacita is multiplied by 100 to get litres, and qta is treated as
                        // litres in the percentage. For example, capacita 10 gives 1000, and qta
                        // 250 gives 250*100/1000 = 25.
                        double capinlitri=capacita*100;
                        Double calc=(rec.getDouble("qta")*100)/capinlitri;
                    
                        // intValue truncates, so 99.9 becomes 99 and falls in the 51–99 band, not
                        // 100.
                        int perc=calc.intValue();
                        // The fill is shown in coarse bands, not at the exact level. At 0 the
                        // strip is all white. From 1 to 50 the bottom half is brown. From 51 to 99
                        // it fades from white to brown over the top half. At 100 it is fully
                        // brown.
                        if (perc==0) {
                            gradient = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE,
                                    new Stop(0, Color.web("#ffffff")),
                                    new Stop(0.5, Color.web("#ffffff")),
                                    new Stop(0.5, Color.web("#ffffff")),
                                    new Stop(1, Color.web("#ffffff")));
                        } else if (perc>0 && perc<=50) {
                            gradient = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE,
                                    new Stop(0, Color.web("#ffffff")),
                                    new Stop(0.5, Color.web("#ffffff")),
                                    new Stop(0.5, Color.web("#824200")),
                                    new Stop(1, Color.web("#824200")));
                        } else if (perc>50 && perc<=99) {
                            gradient = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE,
                                    new Stop(0, Color.web("#ffffff")),
                                    new Stop(0.5, Color.web("#824200")),
                                    new Stop(0.5, Color.web("#824200")),
                                    new Stop(1, Color.web("#824200")));

                        } else if (perc==100) {
                            gradient = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE,
                                    new Stop(0, Color.web("#824200")),
                                    new Stop(0.5, Color.web("#824200")),
                                    new Stop(0.5, Color.web("#824200")),
                                    new Stop(1, Color.web("#824200")));

                        }
                        // the vessel's fill level, over its brown
                        panins.setBackground(new Background(new BackgroundFill(gradient, null, null)));
                        
                        Label lb_title = new Label();
                    lb_title.setStyle("-fx-font-size: 70; -fx-font-weight: bold;-fx-text-fill:#999999;");
                    
                    lb_title.setText(perc+"%");

                        //add to scene!
                        panins.getChildren().add(setter);
                        inside.getChildren().add(panins);
                        vb.getChildren().add(inside);
                        vb.getChildren().add(hl);
                        panAnch.getChildren().add(vb);
                        nodert.add(panAnch);
                    }

                    // Scene-graph changes must happen on the FX thread, so publishing is queued
                    // here while the worker goes on to sleep.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {

                            // The nested runLater queues the layout request behind this runnable,
                            // so it runs after the new content is set.
                            Platform.runLater(() -> controller.scroller.requestLayout());
                            // Each pass builds a new pane and replaces the scroller's content, so
                            // the previous pass's cards are dropped together with the old pane.
                            controller.masonery = new com.jfoenix.controls.JFXMasonryPane();

                            controller.masonery.setId(idincr + "");
                            controller.masonery.getChildren().removeAll();
                            controller.masonery.getChildren().addAll(nodert);
                            controller.scroller.setContent(controller.masonery);

                            // These scroll settings are reapplied on every pass.
                            controller.scroller.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                            controller.scroller.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                            controller.scroller.setFitToWidth(true);
                            controller.scroller.setFitToHeight(true);

                            JFXScrollPane.smoothScrolling(controller.scroller);
                        }
                    });
                    } catch (Exception ex) {
                        // The error is printed and the pass is skipped. The loop continues.
                        ex.printStackTrace();
                    }

                    // Waits 20000 ms between passes. An interrupt from stopTask makes this throw
                    // InterruptedException, which leaves the while loop through the outer catch.
                    th.sleep(20000);

                }
            } catch (Exception ex) {
                // Sets the interrupt status on th again. The lambda then returns and the thread
                // ends.
                if (th != null) {
                    th.interrupt();
                }

            }
        });
        th.start();

    }

    /**
     * Interrupts the worker. If it is sleeping it stops at once; otherwise the current pass
     * finishes and the next sleep throws.
     */
    public void stopTask() {
        th.interrupt();
    }

}
