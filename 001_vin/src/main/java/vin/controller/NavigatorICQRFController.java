/*
 * Builds and drives a navigation bar that opens on hover. Pointing at a menu button fills box_vis
 * with a black, scrollable column of JFXButtons. Some master entries of btn_mvv and
 * btn_conferimenti add a second column in box_vis2. Clicking an entry either loads an FXML view
 * into a closable tab of tabs or hands a file or address to java.awt.Desktop. Each tab id joins
 * the static GLOBAL_ context fields of FXMLDocumentController with a prefix and an FXML name, and
 * getIfTabExist and getTabExist search by that id so a repeat click reselects the tab. All wiring
 * happens in initialize, and the handlers share box_vis, box_vis2, fXMLLoader and the button
 * styles.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ProgressImportDBEsterno;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_MAGAZZINO;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;

public class NavigatorICQRFController implements Initializable {

    /**
     * Used only as the owner node that btnMenuInfo passes to util.alertWindow; no other handler
     * touches it.
     */
    @FXML
    private StackPane stacck;

    @FXML
    private Button btn_operazioni;

    @FXML
    private Button btn_stock;
    @FXML
    public Button btn_conferimenti;
    @FXML
    public Button btn_librosoci;
    @FXML
    public Button btn_closeg;
    @FXML
    private Button btn_stampe;
    @FXML
    private Button btn_filesian;

    @FXML
    private Button btn_ricercainvii;

    @FXML
    public Button btn_importArchive;
    @FXML
    public Button btn_mvv;

    @FXML
    private Button btn_manuale;

    @FXML
    private Button btn_supremo;

    @FXML
    private Button btn_anagrafiche;

    @FXML
    private Button btn_filevasche;

    @FXML
    private Button btn_drwebTest;
    @FXML
    private Button btn_mipaaf;
    @FXML
    private Button btn_drwebReale;

    @FXML
    private Button btn_info;
    WebView webView2 = new WebView();
    /**
     * porta and ip are filled by the btn_mexal click from the gen_ini rows PORTAWEBDESK and
     * IPWEBDESK. Because they are fields, a query that fails or returns no rows leaves whatever an
     * earlier click stored. Both start as empty strings.
     */
    String porta = "";
    String ip = "";

    @FXML
    private Button btn_mexal;
    WorkIndicatorDialog wd = null;

    /**
     * First-level flyout. Each menu hover clears its children and adds one ScrollPane. When hidden
     * it is also set unmanaged, so its parent lays out as if it were absent, which is why every
     * visibility change in this class is paired with a setManaged call.
     */
    @FXML
    private AnchorPane box_vis;

    /**
     * Second-level flyout, used only by master entries of the btn_mvv and btn_conferimenti menus.
     * It is cleared at every first-level and master hover, so at most one submenu ScrollPane sits
     * in it.
     */
    @FXML
    private AnchorPane box_vis2;

    /**
     * Holds every view opened from this bar. getIfTabExist and getTabExist scan its tabs by id, so
     * each tab added here must carry a non-null id, or those scans throw a NullPointerException.
     */
    @FXML
    public TabPane tabs;
    /**
     * Replaced by a new FXMLLoader before every load, so after a click it refers to the loader of
     * the most recently opened view. The instance created here has no location and is never
     * loaded.
     */
    private FXMLLoader fXMLLoader = new FXMLLoader();

    @FXML
    public Button btn_importDBEXT;
    String urlBrowser = "";
    /**
     * Filled once by getNameOperazioni in initialize and reused on every btn_operazioni hover, so
     * permission changes in the database show only after this controller is created again. It is
     * null when a row of the server reply could not be parsed.
     */
    List<ColumnTableCodiceDescrizione> nomeOper = null;

    @FXML
    public Button btn_vinificazione;
    @FXML
    public Button btn_fascette;

    ComboBox<String> edit;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            btn_importDBEXT.setTooltip(new Tooltip("Import db esterno"));
            btn_mvv.setTooltip(new Tooltip("Modulo MVV"));
            btn_conferimenti.setTooltip(new Tooltip("Modulo conferimenti"));
            // The two drweb buttons are hidden here and unmanaged on the next lines, so the bar
            // closes the gap they would leave. They still receive the shared handlers and tooltips
            // further down, but invisible nodes get no mouse events.
            btn_drwebReale.setVisible(false);
            btn_drwebTest.setVisible(false);

            btn_drwebReale.setManaged(false);
            btn_drwebTest.setManaged(false);

            // The context key is the five GLOBAL_ values joined with no separator; for example
            // "01", "A", "X", "C1" and "M1" give "01AXC1M1". The handlers rebuild this string at
            // click time and append a prefix and an FXML name to form each tab id, so tab ids
            // follow the context values current at the click.
            String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
            // Both the id and the user data of the tab pane get the key computed when the
            // controller was created. They are not updated if the GLOBAL_ values change later.
            tabs.setId(chiave);
            tabs.setUserData(chiave);
            // Both flyouts start hidden and unmanaged and appear only when a menu button is
            // hovered.
            box_vis.setVisible(false);
            box_vis2.setVisible(false);
            box_vis.setManaged(false);
            box_vis2.setManaged(false);
            // Loaded before any handler is wired. If the server request or JSON parsing throws
            // here, the outer catch skips all remaining setup, and no menu button gets its hover
            // handler.
            nomeOper = getNameOperazioni();
            // Hovering btn_operazioni rebuilds the whole operations panel from nomeOper each time.
            // No nodes are cached, so every hover creates fresh buttons and handlers. The menu
            // button itself has no exit handler: the panel stays open until the pointer leaves the
            // panel, another button is hovered, or an entry is clicked.
            btn_operazioni.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent t) {
                    try {
                        ((Node) t.getSource()).setCursor(Cursor.HAND);
                        // Removes the panels left by a previous hover. Without this the new
                        // ScrollPane would be added next to the old one inside box_vis, and a
                        // stale submenu could remain in box_vis2.
                        box_vis.getChildren().clear();
                        box_vis2.getChildren().clear();
                        // The hovered menu button turns black and the menu buttons set on the
                        // following lines turn transparent. Only one menu button keeps the dark
                        // highlight while its panel is open.
                        btn_operazioni.setStyle("-fx-background-color: black;-fx-border-color:transparent transparent transparent transparent;");
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_stampe.setStyle(style);
                        btn_anagrafiche.setStyle(style);
                        btn_manuale.setStyle(style);
                        btn_conferimenti.setStyle(style);
                        btn_mvv.setStyle(style);
                        btn_stock.setStyle(style);
                        btn_closeg.setStyle(style);
                        btn_librosoci.setStyle(style);

                        VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.00);
                        AnchorPane.setTopAnchor(vb, 0.00);
                        AnchorPane.setBottomAnchor(vb, 0.00);
                        AnchorPane.setRightAnchor(vb, 0.00);

                        // Each hover gets its own ScrollPane. The bottom inset of 65 is much
                        // larger than the 5 on the other sides and leaves extra room under the
                        // last entry when the list scrolls.
                        ScrollPane bar = new ScrollPane();
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        // Iterates the list built by getNameOperazioni. An empty list yields an
                        // empty black panel. A null field makes the loop throw, and the catch
                        // below logs it before box_vis is shown, so the pointer then reveals
                        // nothing.
                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            JFXButton btn = new JFXButton(columnTableCodiceDescrizione.getColumn_descrizione());
                            // The btn-nav style class supplies the entry look from the stylesheet.
                            // The per-entry hover handler below only changes the cursor and does
                            // not restyle the entry.
                            btn.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btn, 0.00);
                            AnchorPane.setTopAnchor(btn, 0.00);
                            AnchorPane.setBottomAnchor(btn, 0.00);
                            AnchorPane.setRightAnchor(btn, 0.00);
                            btn.setAlignment(Pos.CENTER_LEFT);
                            btn.setMaxWidth(Double.MAX_VALUE);
                            // The id holds the operation code. The click handler reads it back and
                            // trims it to build both the tab id and the FXML name, so each code
                            // must match a Tab<code>.fxml resource under /vin/view.
                            btn.setId(columnTableCodiceDescrizione.getColumn_codice());
                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);

                                }
                            });
                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {

                                    // Example: code "A1" gives the tab id context key +
                                    // "TabA1.fxml" and loads /vin/view/TabA1.fxml. The same string
                                    // is stored with setId, so a second click on "A1" finds the
                                    // tab and selects it instead of loading again.
                                    String oper = btn.getId().trim();
                                    String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                    chiave += "Tab" + oper + ".fxml";
                                    if (getIfTabExist(chiave)) {
                                        tabs.getSelectionModel().select(getTabExist(chiave));
                                    } else {
                                        try {
                                            // Only IOException is caught around the load. A code
                                            // with no matching resource makes getResource return
                                            // null, FXMLLoader then reports the unset location
                                            // with an unchecked exception, and that exception
                                            // leaves this handler before the flyout-closing lines.
                                            fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/Tab" + (oper) + ".fxml"));
                                            Parent root = fXMLLoader.load();
                                            // Here the tab title is the bare operation code; the
                                            // fixed-list menus title their tabs with the entry
                                            // text instead.
                                            Tab tab = new Tab(oper);
                                            tab.setClosable(true);
                                            tab.setId(chiave);
                                            tab.setContent(root);
                                            tabs.getTabs().add(tab);
                                            tabs.getSelectionModel().select(tab);

                                        } catch (IOException ex) {
                                            Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                    // The flyouts close after every click that gets this far: when
                                    // a tab was reselected, newly opened, or when the load failed
                                    // with an IOException.
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                }
                            });
                            vb.getChildren().add(btn);
                        }
                        // Queues a layout request to run after this handler returns. By then bar
                        // has been filled and added to box_vis below.
                        Platform.runLater(() -> {
                            bar.requestLayout();
                        });
                        // Scroll bars appear only when needed. Fitting to width stretches the
                        // VBox, and with setMaxWidth(Double.MAX_VALUE) every entry spans the full
                        // panel width.
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);

                        AnchorPane.setLeftAnchor(bar, 0.00);
                        AnchorPane.setTopAnchor(bar, 0.00);
                        AnchorPane.setBottomAnchor(bar, 0.00);
                        AnchorPane.setRightAnchor(bar, 0.00);

                        // The VBox and the ScrollPane are both painted black, so no default
                        // background shows around or between the entries.
                        vb.setStyle("-fx-background-color:black;");
                        bar.setStyle("-fx-background-color:black;");

                        bar.setContent(vb);

                        // Leaving the panel resets the menu buttons listed here to transparent and
                        // empties and hides both flyouts. The handler sits on bar, not on the menu
                        // button, so moving from the button into the panel keeps it open.
                        bar.setOnMouseExited(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent t) {
                                String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                btn_info.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_operazioni.setStyle(style);
                                btn_mexal.setStyle(style);
                                btn_anagrafiche.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_manuale.setStyle(style);
                                btn_drwebReale.setStyle(style);
                                btn_drwebTest.setStyle(style);
                                btn_mipaaf.setStyle(style);
                                btn_filevasche.setStyle(style);
                                btn_stock.setStyle(style);
                                btn_closeg.setStyle(style);
                                box_vis.getChildren().clear();
                                box_vis.setVisible(false);
                                box_vis.setManaged(false);
                                box_vis2.getChildren().clear();
                                box_vis2.setVisible(false);
                                box_vis2.setManaged(false);
                            }
                        });
                        // Shows the new panel and keeps box_vis2 hidden, because the operations
                        // menu has a single level.
                        box_vis.getChildren().add(bar);
                        box_vis.setVisible(true);
                        box_vis.setManaged(true);
                        box_vis2.setVisible(false);
                        box_vis2.setManaged(false);

                    } catch (Exception ex) {
                        Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            // Same panel pattern as btn_operazioni, with a fixed list of three entries created on
            // each hover. Adding an entry means adding a line to this local list and a matching
            // Conf<code>.fxml under /vin/view/librosoci.
            btn_librosoci.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent t) {
                    try {
                        ((Node) t.getSource()).setCursor(Cursor.HAND);
                        box_vis.getChildren().clear();
                        box_vis2.getChildren().clear();
                        // Besides the other menu buttons, this also resets btn_operazioni, so
                        // switching from the operations menu does not leave two menu buttons dark.
                        btn_librosoci.setStyle("-fx-background-color: black;-fx-border-color:transparent transparent transparent transparent;");
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_stampe.setStyle(style);
                        btn_anagrafiche.setStyle(style);
                        btn_manuale.setStyle(style);
                        btn_conferimenti.setStyle(style);
                        btn_mvv.setStyle(style);
                        btn_stock.setStyle(style);
                        btn_closeg.setStyle(style);
                        btn_operazioni.setStyle(style);

                        VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.00);
                        AnchorPane.setTopAnchor(vb, 0.00);
                        AnchorPane.setBottomAnchor(vb, 0.00);
                        AnchorPane.setRightAnchor(vb, 0.00);

                        ScrollPane bar = new ScrollPane();
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        // This local list shadows the nomeOper field, so this menu never reads the
                        // operations loaded from the database.
                        List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "LibroSoci", "MOVIMENTI LIBRO SOCI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(1, "StampaLibroSoci", "STAMPA LIBRO SOCI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(2, "TabellaSocioLibro", "TABELLA LIBRO SOCI"));
                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                            JFXButton btn = new JFXButton(columnTableCodiceDescrizione.getColumn_descrizione());
                            btn.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btn, 0.00);
                            AnchorPane.setTopAnchor(btn, 0.00);
                            AnchorPane.setBottomAnchor(btn, 0.00);
                            AnchorPane.setRightAnchor(btn, 0.00);
                            btn.setAlignment(Pos.CENTER_LEFT);
                            btn.setMaxWidth(Double.MAX_VALUE);
                            btn.setId(columnTableCodiceDescrizione.getColumn_codice());
                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);

                                }
                            });
                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {

                                    String oper = btn.getId().trim();
                                    // This key appends GLOBAL_MAGAZZINO twice and uses the prefix
                                    // "Conf". Lookup and setId use the same string, so reselection
                                    // still works, but only keys built by this same formula match
                                    // these tabs. Example: code "LibroSoci" loads
                                    // /vin/view/librosoci/ConfLibroSoci.fxml.
                                    String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO + GLOBAL_MAGAZZINO;
                                    chiave += "Conf" + oper + ".fxml";
                                    if (getIfTabExist(chiave)) {
                                        tabs.getSelectionModel().select(getTabExist(chiave));
                                    } else {
                                        try {
                                            fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/librosoci/Conf" + (oper) + ".fxml"));
                                            Parent root = fXMLLoader.load();
                                            // descr is captured per loop pass, so each tab is
                                            // titled with its own entry's text, for example
                                            // MOVIMENTI LIBRO SOCI.
                                            Tab tab = new Tab(descr);
                                            tab.setClosable(true);
                                            tab.setId(chiave);
                                            tab.setContent(root);
                                            tabs.getTabs().add(tab);
                                            tabs.getSelectionModel().select(tab);

                                        } catch (Exception ex) {
                                            System.out.println(ex.toString());
                                        }
                                    }
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                }
                            });
                            vb.getChildren().add(btn);
                        }
                        Platform.runLater(() -> {
                            bar.requestLayout();
                        });
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);

                        AnchorPane.setLeftAnchor(bar, 0.00);
                        AnchorPane.setTopAnchor(bar, 0.00);
                        AnchorPane.setBottomAnchor(bar, 0.00);
                        AnchorPane.setRightAnchor(bar, 0.00);

                        vb.setStyle("-fx-background-color:black;");
                        bar.setStyle("-fx-background-color:black;");

                        bar.setContent(vb);

                        // Same closing behaviour as the operations panel: the listed menu buttons
                        // go transparent and both flyout levels are emptied and hidden.
                        bar.setOnMouseExited(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent t) {
                                String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                btn_info.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_operazioni.setStyle(style);
                                btn_mexal.setStyle(style);
                                btn_anagrafiche.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_manuale.setStyle(style);
                                btn_drwebReale.setStyle(style);
                                btn_drwebTest.setStyle(style);
                                btn_mipaaf.setStyle(style);
                                btn_filevasche.setStyle(style);
                                btn_stock.setStyle(style);
                                btn_closeg.setStyle(style);
                                box_vis.getChildren().clear();
                                box_vis.setVisible(false);
                                box_vis.setManaged(false);
                                box_vis2.getChildren().clear();
                                box_vis2.setVisible(false);
                                box_vis2.setManaged(false);
                            }
                        });
                        box_vis.getChildren().add(bar);
                        box_vis.setVisible(true);
                        box_vis.setManaged(true);
                        box_vis2.setVisible(false);
                        box_vis2.setManaged(false);

                    } catch (Exception ex) {
                        Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // Two fixed entries whose views come from /vin/fascette/view, a resource folder
            // separate from the one the other menus use.
            btn_fascette.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent t) {
                    try {
                        ((Node) t.getSource()).setCursor(Cursor.HAND);
                        box_vis.getChildren().clear();
                        box_vis2.getChildren().clear();
                        btn_fascette.setStyle("-fx-background-color: black;-fx-border-color:transparent transparent transparent transparent;");
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_operazioni.setStyle(style);
                        btn_fascette.setStyle(style);
                        btn_anagrafiche.setStyle(style);
                        btn_manuale.setStyle(style);
                        btn_conferimenti.setStyle(style);
                        btn_stock.setStyle(style);
                        btn_closeg.setStyle(style);
                        btn_librosoci.setStyle(style);

                        VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.00);
                        AnchorPane.setTopAnchor(vb, 0.00);
                        AnchorPane.setBottomAnchor(vb, 0.00);
                        AnchorPane.setRightAnchor(vb, 0.00);

                        ScrollPane bar = new ScrollPane();
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "OperazioneFascette", "OPERAZIONI FASCETTE"));
                         // Both entries pass 0 as the first argument. This menu never reads that
                         // number; only the code and the text matter.
                         nomeOper.add(new ColumnTableCodiceDescrizione(0, "StampaFascetteMovimenti", "STAMPA MOVIMENTI FASCETTE"));
                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                            JFXButton btn = new JFXButton(descr);
                            btn.setAlignment(Pos.CENTER_LEFT);
                            btn.setMaxWidth(Double.MAX_VALUE);
                            btn.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btn, 0.00);
                            AnchorPane.setTopAnchor(btn, 0.00);
                            AnchorPane.setBottomAnchor(btn, 0.00);
                            AnchorPane.setRightAnchor(btn, 0.00);
                            btn.setId(columnTableCodiceDescrizione.getColumn_codice());
                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);

                                }
                            });
                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {

                                    String oper = btn.getId().trim();
                                    String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                    // The tab id uses the prefix "Tab" while the resource name has
                                    // none. Code "OperazioneFascette" gives an id ending in
                                    // "TabOperazioneFascette.fxml" and loads
                                    // /vin/fascette/view/OperazioneFascette.fxml. The operations
                                    // menu builds ids with the same prefix, so both menus share
                                    // one id space.
                                    chiave += "Tab" + oper + ".fxml";
                                    if (getIfTabExist(chiave)) {
                                        tabs.getSelectionModel().select(getTabExist(chiave));
                                    } else {
                                        try {
                                            fXMLLoader = new FXMLLoader(getClass().getResource("/vin/fascette/view/" + (oper) + ".fxml"));
                                            Parent root = fXMLLoader.load();
                                            Tab tab = new Tab(descr);
                                            tab.setClosable(true);
                                            tab.setId(chiave);
                                            tab.setContent(root);
                                            tabs.getTabs().add(tab);
                                            tabs.getSelectionModel().select(tab);

                                        } catch (IOException ex) {
                                            Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                }
                            });
                            vb.getChildren().add(btn);
                        }
                        Platform.runLater(() -> {
                            bar.requestLayout();
                        });
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);

                        AnchorPane.setLeftAnchor(bar, 0.00);
                        AnchorPane.setTopAnchor(bar, 0.00);
                        AnchorPane.setBottomAnchor(bar, 0.00);
                        AnchorPane.setRightAnchor(bar, 0.00);

                        vb.setStyle("-fx-background-color:black;");
                        bar.setStyle("-fx-background-color:black;");

                        bar.setContent(vb);

                        bar.setOnMouseExited(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent t) {
                                String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                btn_info.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_operazioni.setStyle(style);
                                btn_mexal.setStyle(style);
                                btn_anagrafiche.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_manuale.setStyle(style);
                                btn_drwebReale.setStyle(style);
                                btn_drwebTest.setStyle(style);
                                btn_supremo.setStyle(style);
                                btn_filevasche.setStyle(style);
                                btn_mipaaf.setStyle(style);
                                btn_stock.setStyle(style);
                                btn_closeg.setStyle(style);
                                box_vis.getChildren().clear();
                                box_vis.setVisible(false);
                                box_vis.setManaged(false);
                                box_vis2.getChildren().clear();
                                box_vis2.setVisible(false);
                                box_vis2.setManaged(false);
                            }
                        });
                        box_vis.getChildren().add(bar);
                        box_vis.setVisible(true);
                        box_vis.setManaged(true);
                        box_vis2.setVisible(false);
                        box_vis2.setManaged(false);

                    } catch (Exception ex) {
                        Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // Fourteen fixed report entries, each opening /vin/view/Stampa<code>.fxml in its own
            // tab.
            btn_stampe.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent t) {
                    try {
                        ((Node) t.getSource()).setCursor(Cursor.HAND);
                        box_vis.getChildren().clear();
                        box_vis2.getChildren().clear();
                        btn_stampe.setStyle("-fx-background-color: black;-fx-border-color:transparent transparent transparent transparent;");
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_operazioni.setStyle(style);
                        btn_anagrafiche.setStyle(style);
                        btn_fascette.setStyle(style);
                        btn_manuale.setStyle(style);
                        btn_conferimenti.setStyle(style);
                        btn_stock.setStyle(style);
                        btn_closeg.setStyle(style);
                        btn_librosoci.setStyle(style);

                        VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.00);
                        AnchorPane.setTopAnchor(vb, 0.00);
                        AnchorPane.setBottomAnchor(vb, 0.00);
                        AnchorPane.setRightAnchor(vb, 0.00);

                        ScrollPane bar = new ScrollPane();
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                        // The first arguments run from 0 to 15 with gaps at 8 and 10. This menu
                        // never reads them, so buttons appear in the order the entries are added.
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "AnagraficaProdotti", "STAMPA ANAGRAFICA PRODOTTI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(1, "Inventario", "STAMPA INVENTARIO"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(2, "Movimenti", "STAMPA MOVIMENTI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(3, "MovimentiSIAN", "STAMPA MOVIMENTI SIAN"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(4, "InventarioL", "STAMPA INVENTARIO LOTTI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(5, "InventarioC", "STAMPA INVENTARIO CERTIFICAZIONI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(6, "SVasiVinari", "STAMPA VASI VINARI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(7, "CaricoProdotti", "STAMPA CARICO-PRODOTTI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(9, "SIANgreale", "STAMPA SIAN GIACENZE"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(11, "ConfrontaSIANREALE", "STAMPA SIAN CONFRONTO"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(12, "Rintracciabilita", "STAMPA TRACCIABILITA"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(13, "MovimentiProg", "STAMPA MOVIMENTI PROG."));
                        nomeOper.add(new ColumnTableCodiceDescrizione(14, "MovimentiCatalogoSIAN", "STAMPA CONTROLLO PRELIMINARE"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(15, "ConfrontaWBSMEXAL", "STAMPA CONFRONTO WBS-MEXAL"));
                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                            JFXButton btn = new JFXButton(descr);
                            btn.setAlignment(Pos.CENTER_LEFT);
                            btn.setMaxWidth(Double.MAX_VALUE);
                            btn.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btn, 0.00);
                            AnchorPane.setTopAnchor(btn, 0.00);
                            AnchorPane.setBottomAnchor(btn, 0.00);
                            AnchorPane.setRightAnchor(btn, 0.00);
                            btn.setId(columnTableCodiceDescrizione.getColumn_codice());
                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);

                                }
                            });
                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    // The whole click body sits in a try that catches Exception,
                                    // so a missing resource is caught as well. The error text goes
                                    // to standard output and to util.writeLog; only a failure of
                                    // writeLog itself reaches the logger.
                                    try {
                                        String oper = btn.getId().trim();
                                        String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                        // Example: code "Inventario" gives an id ending in
                                        // "StampaInventario.fxml" and loads
                                        // /vin/view/StampaInventario.fxml. In this menu the id
                                        // suffix and the resource file name are the same.
                                        chiave += "Stampa" + oper + ".fxml";
                                        if (getIfTabExist(chiave)) {
                                            tabs.getSelectionModel().select(getTabExist(chiave));
                                        } else {
                                            fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/Stampa" + (oper) + ".fxml"));

                                            Parent root = fXMLLoader.load();
                                            Tab tab = new Tab(descr);
                                            tab.setClosable(true);
                                            tab.setId(chiave);
                                            tab.setContent(root);
                                            tabs.getTabs().add(tab);
                                            tabs.getSelectionModel().select(tab);
                                        }
                                    } catch (Exception e) {
                                        System.out.println(e.toString());
                                        try {
                                            FXMLDocumentController.util.writeLog(e.toString());
                                        } catch (IOException ex) {
                                            Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                    // Reached after the catch as well, so the flyouts close even
                                    // when the report view failed to load.
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                }
                            });
                            vb.getChildren().add(btn);
                        }
                        Platform.runLater(() -> {
                            bar.requestLayout();
                        });
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);

                        AnchorPane.setLeftAnchor(bar, 0.00);
                        AnchorPane.setTopAnchor(bar, 0.00);
                        AnchorPane.setBottomAnchor(bar, 0.00);
                        AnchorPane.setRightAnchor(bar, 0.00);

                        vb.setStyle("-fx-background-color:black;");
                        bar.setStyle("-fx-background-color:black;");

                        bar.setContent(vb);

                        bar.setOnMouseExited(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent t) {
                                String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                btn_info.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_operazioni.setStyle(style);
                                btn_mexal.setStyle(style);
                                btn_anagrafiche.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_manuale.setStyle(style);
                                btn_drwebReale.setStyle(style);
                                btn_drwebTest.setStyle(style);
                                btn_supremo.setStyle(style);
                                btn_filevasche.setStyle(style);
                                btn_mipaaf.setStyle(style);
                                btn_stock.setStyle(style);
                                btn_closeg.setStyle(style);
                                box_vis.getChildren().clear();
                                box_vis.setVisible(false);
                                box_vis.setManaged(false);
                                box_vis2.getChildren().clear();
                                box_vis2.setVisible(false);
                                box_vis2.setManaged(false);
                            }
                        });
                        box_vis.getChildren().add(bar);
                        box_vis.setVisible(true);
                        box_vis.setManaged(true);
                        box_vis2.setVisible(false);
                        box_vis2.setManaged(false);

                    } catch (Exception ex) {
                        Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // Six fixed entries, each opening a /vin/view/Anag<code>.fxml view in a tab titled
            // with the entry text.
            btn_anagrafiche.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent t) {
                    try {
                        ((Node) t.getSource()).setCursor(Cursor.HAND);
                        box_vis.getChildren().clear();
                        box_vis2.getChildren().clear();
                        btn_anagrafiche.setStyle("-fx-background-color: black;-fx-border-color:transparent transparent transparent transparent;");
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_operazioni.setStyle(style);
                        btn_stampe.setStyle(style);
                        btn_manuale.setStyle(style);
                        btn_conferimenti.setStyle(style);
                        btn_mvv.setStyle(style);
                        btn_stock.setStyle(style);
                        btn_closeg.setStyle(style);
                        btn_librosoci.setStyle(style);

                        VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.00);
                        AnchorPane.setTopAnchor(vb, 0.00);
                        AnchorPane.setBottomAnchor(vb, 0.00);
                        AnchorPane.setRightAnchor(vb, 0.00);

                        ScrollPane bar = new ScrollPane();
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                        // Entries appear in the order they are added, so SoggettiTrasp comes first
                        // although its number is 6. The number has no effect on placement.
                        nomeOper.add(new ColumnTableCodiceDescrizione(6, "SoggettiTrasp", "ANAGRAFICA SOGG./TRASP."));
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Prodotti", "ANAGRAFICA PRODOTTI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(1, "VasiVinari", "ANAGRAFICA VASI VINARI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(2, "Vigneti", "ANAGRAFICA VIGNETI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(3, "EnteCertificatore", "ANAGRAFICA ENTE CERTIFICATORE"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(7, "Indirizzi", "ANAGRAFICA INDIRIZZI"));
                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                            JFXButton btn = new JFXButton(descr);
                            btn.setAlignment(Pos.CENTER_LEFT);
                            btn.setMaxWidth(Double.MAX_VALUE);
                            btn.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btn, 0.00);
                            AnchorPane.setTopAnchor(btn, 0.00);
                            AnchorPane.setBottomAnchor(btn, 0.00);
                            AnchorPane.setRightAnchor(btn, 0.00);
                            btn.setId(columnTableCodiceDescrizione.getColumn_codice());
                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);

                                }
                            });
                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {

                                    String oper = btn.getId().trim();
                                    String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                    // Example: code "VasiVinari" gives an id ending in
                                    // "AnagVasiVinari.fxml" and loads
                                    // /vin/view/AnagVasiVinari.fxml.
                                    chiave += "Anag" + oper + ".fxml";
                                    if (getIfTabExist(chiave)) {
                                        tabs.getSelectionModel().select(getTabExist(chiave));
                                    } else {
                                        try {
                                            fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/Anag" + (oper) + ".fxml"));
                                            Parent root = fXMLLoader.load();
                                            Tab tab = new Tab(descr);
                                            tab.setClosable(true);
                                            tab.setId(chiave);
                                            tab.setContent(root);
                                            tabs.getTabs().add(tab);
                                            tabs.getSelectionModel().select(tab);

                                        } catch (IOException ex) {
                                            Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                }
                            });
                            vb.getChildren().add(btn);
                        }
                        Platform.runLater(() -> {
                            bar.requestLayout();
                        });
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);

                        AnchorPane.setLeftAnchor(bar, 0.00);
                        AnchorPane.setTopAnchor(bar, 0.00);
                        AnchorPane.setBottomAnchor(bar, 0.00);
                        AnchorPane.setRightAnchor(bar, 0.00);

                        vb.setStyle("-fx-background-color:black;");
                        bar.setStyle("-fx-background-color:black;");

                        bar.setContent(vb);

                        bar.setOnMouseExited(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent t) {
                                String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                btn_info.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_operazioni.setStyle(style);
                                btn_mexal.setStyle(style);
                                btn_anagrafiche.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_manuale.setStyle(style);
                                btn_drwebReale.setStyle(style);
                                btn_drwebTest.setStyle(style);
                                btn_supremo.setStyle(style);
                                btn_filevasche.setStyle(style);
                                btn_mipaaf.setStyle(style);
                                btn_stock.setStyle(style);
                                btn_closeg.setStyle(style);
                                box_vis.getChildren().clear();
                                box_vis.setVisible(false);
                                box_vis.setManaged(false);
                                box_vis2.getChildren().clear();
                                box_vis2.setVisible(false);
                                box_vis2.setManaged(false);
                            }
                        });
                        box_vis.getChildren().add(bar);
                        box_vis.setVisible(true);
                        box_vis.setManaged(true);
                        box_vis2.setVisible(false);
                        box_vis2.setManaged(false);

                    } catch (Exception ex) {
                        Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // The entries of this menu open documents and videos outside the application, not
            // tabs, so no tab lookup happens here.
            btn_manuale.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent t) {
                    try {
                        ((Node) t.getSource()).setCursor(Cursor.HAND);
                        box_vis.getChildren().clear();
                        box_vis2.getChildren().clear();
                        btn_manuale.setStyle("-fx-background-color: black;-fx-border-color:transparent transparent transparent transparent;");
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_operazioni.setStyle(style);
                        btn_stampe.setStyle(style);
                        btn_anagrafiche.setStyle(style);
                        btn_conferimenti.setStyle(style);
                        btn_stock.setStyle(style);
                        btn_mvv.setStyle(style);
                        btn_closeg.setStyle(style);
                        btn_librosoci.setStyle(style);

                        VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.00);
                        AnchorPane.setTopAnchor(vb, 0.00);
                        AnchorPane.setBottomAnchor(vb, 0.00);
                        AnchorPane.setRightAnchor(vb, 0.00);

                        ScrollPane bar = new ScrollPane();
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "mipaaf", "MANUALE MIPAAF"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(1, "wbs", "MANUALE WBS"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(2, "vid_desk01", "VIDEO CORSO DESK"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(3, "vid_desk02", "VIDEO CORSO FUNZIONALITA'"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(4, "vid_desk03", "VIDEO CORSO AMMINISTRATORE'"));
                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                            JFXButton btn = new JFXButton(descr);
                            btn.setAlignment(Pos.CENTER_LEFT);
                            btn.setMaxWidth(Double.MAX_VALUE);
                            btn.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btn, 0.00);
                            AnchorPane.setTopAnchor(btn, 0.00);
                            AnchorPane.setBottomAnchor(btn, 0.00);
                            AnchorPane.setRightAnchor(btn, 0.00);
                            btn.setId(columnTableCodiceDescrizione.getColumn_codice());
                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);
                                }
                            });
                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    // The id picks the target. Ids that start with "vid_" go to
                                    // the default browser; every other id names a local PDF.
                                    String oper = btn.getId().trim();
                                    // Without Desktop support nothing opens, and the click only
                                    // closes the flyouts.
                                    if (Desktop.isDesktopSupported()) {
                                        try {
                                            Desktop ds = Desktop.getDesktop();
                                            if (oper.startsWith("vid_")) {
                                                // Each vid_ id maps to a fixed address. An id with
                                                // the vid_ prefix but no case here falls through the
                                                // switch and opens nothing.
                                                switch (oper) {
                                                    case "vid_desk01":
                                                        String dd = "https://www.youtube.com/watch?v=1h7mpmvpq2o&t=0s";
                                                        URI address = new URI(dd);
                                                        ds.browse(address);
                                                        break;
                                                    case "vid_desk02":
                                                        dd = "https://www.youtube.com/watch?v=VZ3XoM5f1Ic&feature=youtu.be";
                                                        address = new URI(dd);
                                                        ds.browse(address);
                                                        break;
                                                    case "vid_desk03":
                                                        dd = "https://www.youtube.com/watch?v=REBlXJtV2HQ";
                                                        address = new URI(dd);
                                                        ds.browse(address);
                                                        break;
                                                }
                                            } else {

                                                // The manual path is built from the working
                                                // directory. With user.dir "/opt/app", "/" returned
                                                // by getPathSO and code "wbs", the file is
                                                // /opt/app/doc/manuale_wbs.pdf, opened by the
                                                // application associated with that file type.
                                                String br = FXMLDocumentController.util.getPathSO();
                                                String workingDir = System.getProperty("user.dir");
                                                String pathToSave = workingDir + br + "doc" + br + "manuale_" + oper + ".pdf";
                                                File myFile = new File(pathToSave);
                                                ds.open(myFile);
                                            }
                                        } catch (IOException | URISyntaxException ex) {
                                            // I/O failures and malformed addresses are logged, and
                                            // the flyouts are closed afterwards either way.
                                            Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                }
                            });
                            vb.getChildren().add(btn);
                        }
                        Platform.runLater(() -> {
                            bar.requestLayout();
                        });
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);

                        AnchorPane.setLeftAnchor(bar, 0.00);
                        AnchorPane.setTopAnchor(bar, 0.00);
                        AnchorPane.setBottomAnchor(bar, 0.00);
                        AnchorPane.setRightAnchor(bar, 0.00);

                        vb.setStyle("-fx-background-color:black;");
                        bar.setStyle("-fx-background-color:black;");

                        bar.setContent(vb);

                        bar.setOnMouseExited(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent t) {
                                String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                btn_info.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_operazioni.setStyle(style);
                                btn_mexal.setStyle(style);
                                btn_anagrafiche.setStyle(style);
                                btn_stampe.setStyle(style);
                                btn_manuale.setStyle(style);
                                btn_drwebReale.setStyle(style);
                                btn_drwebTest.setStyle(style);
                                btn_supremo.setStyle(style);
                                btn_filevasche.setStyle(style);
                                btn_stock.setStyle(style);
                                btn_mipaaf.setStyle(style);
                                btn_closeg.setStyle(style);
                                box_vis.getChildren().clear();
                                box_vis.setVisible(false);
                                box_vis.setManaged(false);
                                box_vis2.getChildren().clear();
                                box_vis2.setVisible(false);
                                box_vis2.setManaged(false);
                            }
                        });
                        box_vis.getChildren().add(bar);
                        box_vis.setVisible(true);
                        box_vis.setManaged(true);
                        box_vis2.setVisible(false);
                        box_vis2.setManaged(false);

                    } catch (Exception ex) {
                        Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // Three master entries, each opening its own view when clicked. Hovering a master
            // clears box_vis2 and builds a second-level panel there only when the master's id is
            // "Stampe".
            btn_mvv.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent t) {
                    try {
                        ((Node) t.getSource()).setCursor(Cursor.HAND);
                        box_vis.getChildren().clear();
                        box_vis2.getChildren().clear();
                        btn_mvv.setStyle("-fx-background-color: black;-fx-border-color:transparent transparent transparent transparent;");
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_stampe.setStyle(style);
                        btn_anagrafiche.setStyle(style);
                        btn_manuale.setStyle(style);
                        btn_operazioni.setStyle(style);
                        btn_conferimenti.setStyle(style);
                        btn_stock.setStyle(style);
                        btn_closeg.setStyle(style);
                        btn_librosoci.setStyle(style);

                        VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.00);
                        AnchorPane.setTopAnchor(vb, 0.00);
                        AnchorPane.setBottomAnchor(vb, 0.00);
                        AnchorPane.setRightAnchor(vb, 0.00);

                        ScrollPane bar = new ScrollPane();
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Operazione", "MVV"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(1, "Speditore", "GESTIONE SPEDITORE INVII"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(2, "Destinatario", "GESTIONE DESTINATARIO INVII"));

                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                            JFXButton btnmaster = new JFXButton(columnTableCodiceDescrizione.getColumn_descrizione());
                            btnmaster.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btnmaster, 0.00);
                            AnchorPane.setTopAnchor(btnmaster, 0.00);
                            AnchorPane.setBottomAnchor(btnmaster, 0.00);
                            AnchorPane.setRightAnchor(btnmaster, 0.00);
                            // codix is effectively final, so the master hover handler can capture
                            // it to decide whether this master gets a submenu.
                            String codix = columnTableCodiceDescrizione.getColumn_codice();
                            btnmaster.setId(codix);
                            btnmaster.setMaxWidth(Double.MAX_VALUE);
                            btnmaster.setAlignment(Pos.CENTER_LEFT);
                            // A master hover always clears box_vis2 first, so moving between
                            // masters replaces the submenu instead of stacking submenus.
                            btnmaster.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);
                                    box_vis2.getChildren().clear();
                                    if (codix.equals("Stampe")) {
                                        // A white right border marks the master whose submenu is
                                        // open. The submenu's exit handler and a submenu click
                                        // both reset it.
                                        btnmaster.setStyle("-fx-background-color: transparent;-fx-border-color:transparent white transparent transparent;-fx-text-fill:white;");
                                        VBox vbe = new VBox();
                                        AnchorPane.setLeftAnchor(vbe, 0.00);
                                        AnchorPane.setTopAnchor(vbe, 0.00);
                                        AnchorPane.setBottomAnchor(vbe, 0.00);
                                        AnchorPane.setRightAnchor(vbe, 0.00);

                                        ScrollPane bar = new ScrollPane();
                                        bar.setPadding(new Insets(5, 5, 65, 5));
                                        List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Prova", "STAMPA ANAGRAFICHE OBBIETTIVI"));

                                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                                            String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                                            JFXButton btn = new JFXButton(columnTableCodiceDescrizione.getColumn_descrizione());
                                            btn.getStyleClass().add("btn-nav");
                                            AnchorPane.setLeftAnchor(btn, 0.00);
                                            AnchorPane.setTopAnchor(btn, 0.00);
                                            AnchorPane.setBottomAnchor(btn, 0.00);
                                            AnchorPane.setRightAnchor(btn, 0.00);
                                            btn.setAlignment(Pos.CENTER_LEFT);
                                            btn.setMaxWidth(Double.MAX_VALUE);
                                            btn.setId(columnTableCodiceDescrizione.getColumn_codice());
                                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                                @Override
                                                public void handle(MouseEvent t) {
                                                    ((Node) t.getSource()).setCursor(Cursor.HAND);
                                                }
                                            });
                                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                                @Override
                                                public void handle(MouseEvent event) {
                                                    // Example: sub-entry "Prova" gives an id ending in
                                                    // "MVVStampa_Prova.fxml" and loads
                                                    // /vin/view/mvv/MVVStampa_Prova.fxml.
                                                    String oper = btn.getId().trim();
                                                    String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                                    chiave += "MVVStampa_" + oper + ".fxml";
                                                    if (getIfTabExist(chiave)) {
                                                        tabs.getSelectionModel().select(getTabExist(chiave));
                                                    } else {
                                                        try {
                                                            fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/mvv/MVVStampa_" + (oper) + ".fxml"));
                                                            Parent root = fXMLLoader.load();
                                                            Tab tab = new Tab(descr);
                                                            tab.setClosable(true);
                                                            tab.setId(chiave);
                                                            tab.setContent(root);
                                                            tabs.getTabs().add(tab);
                                                            tabs.getSelectionModel().select(tab);
                                                        } catch (IOException ex) {
                                                            Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                                                        }
                                                    }
                                                    // After a submenu click, the master and btn_mvv both
                                                    // lose their highlight and both flyout levels close.
                                                    String stylee = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                                    btnmaster.setStyle(stylee);
                                                    btn_mvv.setStyle(stylee);
                                                    box_vis.setVisible(false);
                                                    box_vis.setManaged(false);
                                                    box_vis2.setVisible(false);
                                                    box_vis2.setManaged(false);
                                                }
                                            });
                                            vbe.getChildren().add(btn);
                                        }
                                        Platform.runLater(() -> {
                                            bar.requestLayout();
                                        });
                                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                                        bar.setFitToWidth(true);
                                        bar.setFitToHeight(true);
                                        AnchorPane.setLeftAnchor(bar, 0.00);
                                        AnchorPane.setTopAnchor(bar, 0.00);
                                        AnchorPane.setBottomAnchor(bar, 0.00);
                                        AnchorPane.setRightAnchor(bar, 0.00);
                                        vbe.setStyle("-fx-background-color:black;");
                                        bar.setStyle("-fx-background-color:black;");
                                        bar.setContent(vbe);
                                        // Leaving the submenu only unhighlights its master and
                                        // closes box_vis2. The first-level panel in box_vis stays
                                        // open.
                                        bar.setOnMouseExited(new EventHandler<MouseEvent>() {
                                            @Override
                                            public void handle(MouseEvent t) {
                                                String stylee = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                                btnmaster.setStyle(stylee);
                                                box_vis2.getChildren().clear();
                                                box_vis2.setVisible(false);
                                                box_vis2.setManaged(false);
                                            }
                                        });
                                        // The submenu goes into box_vis2 while box_vis stays
                                        // visible, so both columns are shown side by side.
                                        box_vis2.getChildren().add(bar);
                                        box_vis2.setVisible(true);
                                        box_vis2.setManaged(true);

                                    } else {
                                        // A master without a submenu hides box_vis2 and clears the
                                        // border of any sibling whose id is "Stampa", unless the
                                        // hovered master has that id itself. The cast holds
                                        // because vb contains only the JFXButtons added in this
                                        // loop.
                                        String stylee = "-fx-border-color:transparent transparent transparent transparent;";
                                        List<Node> fg = vb.getChildren();
                                        for (int i = 0; i < fg.size(); i++) {
                                            JFXButton ty = (JFXButton) fg.get(i);
                                            String val = ty.getId();
                                            String val2 = btnmaster.getId();
                                            if (val.equals("Stampa") && !val2.equals("Stampa")) {
                                                ty.setStyle(stylee);
                                            }
                                        }
                                        box_vis2.setVisible(false);
                                        box_vis2.setManaged(false);
                                    }
                                }

                            });
                            // Clicking a master opens /vin/view/mvv/MVV_<code>.fxml; for example
                            // "Speditore" loads MVV_Speditore.fxml. The tab is titled with the
                            // description captured when the button was built.
                            btnmaster.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    try {
                                        String oper = btnmaster.getId().trim();
                                        String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                        chiave += "MVV_" + oper + ".fxml";
                                        if (getIfTabExist(chiave)) {
                                            tabs.getSelectionModel().select(getTabExist(chiave));
                                        } else {

                                            fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/mvv/MVV_" + (oper) + ".fxml"));
                                            Parent root = fXMLLoader.load();
                                            Tab tab = new Tab(descr);
                                            tab.setClosable(true);
                                            tab.setId(chiave);
                                            tab.setContent(root);
                                            tabs.getTabs().add(tab);
                                            tabs.getSelectionModel().select(tab);
                                        }

                                        // The highlight reset and the flyout closing sit inside
                                        // the try. After a failed load the flyouts stay open and
                                        // the error is only printed.
                                        String stylee = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                        btn_mvv.setStyle(stylee);
                                        box_vis.setVisible(false);
                                        box_vis.setManaged(false);
                                        box_vis2.setVisible(false);
                                        box_vis2.setManaged(false);
                                    } catch (Exception ex) {
                                        System.out.println(ex.toString());
                                    }

                                }
                            });
                            vb.getChildren().add(btnmaster);
                        }
                        Platform.runLater(() -> {
                            bar.requestLayout();
                        });
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);

                        AnchorPane.setLeftAnchor(bar, 0.00);
                        AnchorPane.setTopAnchor(bar, 0.00);
                        AnchorPane.setBottomAnchor(bar, 0.00);
                        AnchorPane.setRightAnchor(bar, 0.00);

                        vb.setStyle("-fx-background-color:black;");
                        bar.setStyle("-fx-background-color:black;");

                        bar.setContent(vb);

                        // This first-level panel has an empty exit handler, so leaving it does not
                        // close it. It goes away on a click, or when another button's hover clears
                        // box_vis.
                        bar.setOnMouseExited(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent t) {
                            }
                        });
                        // Only box_vis is shown here. box_vis2 was emptied at the start of this
                        // hover and is filled again only by a master hover.
                        box_vis.getChildren().add(bar);
                        box_vis.setVisible(true);
                        box_vis.setManaged(true);

                    } catch (Exception ex) {
                        Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // Four master entries. "Tabelle" and "Stampe" open submenus on hover; "Conferimenti"
            // and "Liquidazione" have none and open views directly when clicked.
            btn_conferimenti.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent t) {
                    try {
                        ((Node) t.getSource()).setCursor(Cursor.HAND);
                        box_vis.getChildren().clear();
                        box_vis2.getChildren().clear();
                        btn_conferimenti.setStyle("-fx-background-color: black;-fx-border-color:transparent transparent transparent transparent;");
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_stampe.setStyle(style);
                        btn_anagrafiche.setStyle(style);
                        btn_manuale.setStyle(style);
                        btn_operazioni.setStyle(style);
                        btn_mvv.setStyle(style);
                        btn_stock.setStyle(style);
                        btn_closeg.setStyle(style);
                        btn_librosoci.setStyle(style);

                        VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.00);
                        AnchorPane.setTopAnchor(vb, 0.00);
                        AnchorPane.setBottomAnchor(vb, 0.00);
                        AnchorPane.setRightAnchor(vb, 0.00);

                        ScrollPane bar = new ScrollPane();
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Conferimenti", "CONFERIMENTI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Tabelle", "TABELLE"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Liquidazione", "LIQUIDAZIONI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Stampe", "STAMPE"));

                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                            JFXButton btnmaster = new JFXButton(columnTableCodiceDescrizione.getColumn_descrizione());
                            btnmaster.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btnmaster, 0.00);
                            AnchorPane.setTopAnchor(btnmaster, 0.00);
                            AnchorPane.setBottomAnchor(btnmaster, 0.00);
                            AnchorPane.setRightAnchor(btnmaster, 0.00);
                            String codix = columnTableCodiceDescrizione.getColumn_codice();
                            btnmaster.setId(codix);
                            btnmaster.setMaxWidth(Double.MAX_VALUE);
                            btnmaster.setAlignment(Pos.CENTER_LEFT);
                            btnmaster.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);
                                    box_vis2.getChildren().clear();
                                    // Three entries, each opening
                                    // /vin/view/conf/ConfTabella<code>.fxml.
                                    if (codix.equals("Tabelle")) {
                                        btnmaster.setStyle("-fx-background-color: transparent;-fx-border-color:transparent white transparent transparent;-fx-text-fill:white;");
                                        VBox vbe = new VBox();
                                        AnchorPane.setLeftAnchor(vbe, 0.00);
                                        AnchorPane.setTopAnchor(vbe, 0.00);
                                        AnchorPane.setBottomAnchor(vbe, 0.00);
                                        AnchorPane.setRightAnchor(vbe, 0.00);

                                        ScrollPane bar = new ScrollPane();
                                        bar.setPadding(new Insets(5, 5, 65, 5));
                                        List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Socio", "TABELLA SOCIO"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(2, "Obbiettivi", "TABELLA OBBIETTIVI"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(3, "ViniAttiA", "TABELLA VINI ATTI A"));
                                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                                            String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                                            JFXButton btn = new JFXButton(descr);
                                            btn.getStyleClass().add("btn-nav");
                                            AnchorPane.setLeftAnchor(btn, 0.00);
                                            AnchorPane.setTopAnchor(btn, 0.00);
                                            AnchorPane.setBottomAnchor(btn, 0.00);
                                            AnchorPane.setRightAnchor(btn, 0.00);
                                            btn.setAlignment(Pos.CENTER_LEFT);
                                            btn.setMaxWidth(Double.MAX_VALUE);

                                            btn.setId(columnTableCodiceDescrizione.getColumn_codice());
                                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                                @Override
                                                public void handle(MouseEvent t) {
                                                    ((Node) t.getSource()).setCursor(Cursor.HAND);
                                                }
                                            });
                                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                                @Override
                                                public void handle(MouseEvent event) {
                                                    String oper = btn.getId().trim();
                                                    String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                                    // Example: "Socio" gives an id ending in
                                                    // "ConfTabellaSocio.fxml" and loads
                                                    // /vin/view/conf/ConfTabellaSocio.fxml.
                                                    chiave += "ConfTabella" + oper + ".fxml";
                                                    if (getIfTabExist(chiave)) {
                                                        tabs.getSelectionModel().select(getTabExist(chiave));
                                                    } else {
                                                        try {
                                                            fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/conf/ConfTabella" + (oper) + ".fxml"));
                                                            Parent root = fXMLLoader.load();
                                                            Tab tab = new Tab(descr);
                                                            tab.setClosable(true);
                                                            tab.setId(chiave);
                                                            tab.setContent(root);
                                                            tabs.getTabs().add(tab);
                                                            tabs.getSelectionModel().select(tab);
                                                        } catch (IOException ex) {
                                                            Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                                                        }
                                                    }
                                                    // A click in this submenu resets the master and
                                                    // btn_conferimenti and closes both levels. The
                                                    // submenu's exit handler closes only box_vis2.
                                                    String stylee = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                                    btnmaster.setStyle(stylee);
                                                    btn_conferimenti.setStyle(stylee);
                                                    box_vis.setVisible(false);
                                                    box_vis.setManaged(false);
                                                    box_vis2.setVisible(false);
                                                    box_vis2.setManaged(false);
                                                }
                                            });
                                            vbe.getChildren().add(btn);
                                        }
                                        Platform.runLater(() -> {
                                            bar.requestLayout();
                                        });
                                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                                        bar.setFitToWidth(true);
                                        bar.setFitToHeight(true);
                                        AnchorPane.setLeftAnchor(bar, 0.00);
                                        AnchorPane.setTopAnchor(bar, 0.00);
                                        AnchorPane.setBottomAnchor(bar, 0.00);
                                        AnchorPane.setRightAnchor(bar, 0.00);
                                        vbe.setStyle("-fx-background-color:black;");
                                        bar.setStyle("-fx-background-color:black;");
                                        bar.setContent(vbe);
                                        bar.setOnMouseExited(new EventHandler<MouseEvent>() {
                                            @Override
                                            public void handle(MouseEvent t) {
                                                String stylee = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                                btnmaster.setStyle(stylee);
                                                box_vis2.getChildren().clear();
                                                box_vis2.setVisible(false);
                                                box_vis2.setManaged(false);
                                            }
                                        });
                                        box_vis2.getChildren().add(bar);
                                        box_vis2.setVisible(true);
                                        box_vis2.setManaged(true);

                                    } else if (codix.equals("Stampe")) {
                                        btnmaster.setStyle("-fx-background-color: transparent;-fx-border-color:transparent white transparent transparent;-fx-text-fill:white;");
                                        VBox vbe = new VBox();
                                        AnchorPane.setLeftAnchor(vbe, 0.00);
                                        AnchorPane.setTopAnchor(vbe, 0.00);
                                        AnchorPane.setBottomAnchor(vbe, 0.00);
                                        AnchorPane.setRightAnchor(vbe, 0.00);

                                        ScrollPane bar = new ScrollPane();
                                        bar.setPadding(new Insets(5, 5, 65, 5));
                                        List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "AnaObbiettivi", "STAMPA ANAGRAFICHE OBBIETTIVI"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Socio", "STAMPA ANAGRAFICHE SOCIO"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Previsioni", "STAMPA PREVISIONI"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Conferimenti", "STAMPA CONFERIMENTI"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Producibilita", "STAMPA PRODUCIBILITA"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "F2", "STAMPA F2"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "SocioObb", "STAMPA SOCIO CONSEGNA"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "MontevignetiObb", "STAMPA MONTEVIGNETI"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Liquidazione", "STAMPA LIQUIDAZIONE"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "LiquidazioneRagrConf", "STAMPA LIQ.RAGR.CONF."));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "ConfTotaleConferentei", "STAMPA CONF.TIPOLOGIA-VIGNA"));
                                        nomeOper.add(new ColumnTableCodiceDescrizione(14, "SocioObbTabella", "STAMPA PER SOCIO OBBIETTIVI"));
                                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                                            String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                                            JFXButton btn = new JFXButton(descr);
                                            btn.getStyleClass().add("btn-nav");
                                            AnchorPane.setLeftAnchor(btn, 0.00);
                                            AnchorPane.setTopAnchor(btn, 0.00);
                                            AnchorPane.setBottomAnchor(btn, 0.00);
                                            AnchorPane.setRightAnchor(btn, 0.00);
                                            btn.setAlignment(Pos.CENTER_LEFT);
                                            btn.setMaxWidth(Double.MAX_VALUE);
                                            btn.setId(columnTableCodiceDescrizione.getColumn_codice());
                                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                                @Override
                                                public void handle(MouseEvent t) {
                                                    ((Node) t.getSource()).setCursor(Cursor.HAND);
                                                }
                                            });
                                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                                @Override
                                                public void handle(MouseEvent event) {
                                                    String oper = btn.getId().trim();
                                                    String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                                    // Example: "F2" gives an id ending in
                                                    // "ConfStampaF2.fxml" and loads
                                                    // /vin/view/conf/ConfStampaF2.fxml. The "Socio"
                                                    // entry here and the "Socio" entry under Tabelle get
                                                    // different ids because their prefixes differ.
                                                    chiave += "ConfStampa" + oper + ".fxml";
                                                    if (getIfTabExist(chiave)) {
                                                        tabs.getSelectionModel().select(getTabExist(chiave));
                                                    } else {
                                                        try {
                                                            fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/conf/ConfStampa" + (oper) + ".fxml"));
                                                            Parent root = fXMLLoader.load();
                                                            Tab tab = new Tab(descr);
                                                            tab.setClosable(true);
                                                            tab.setId(chiave);
                                                            tab.setContent(root);
                                                            tabs.getTabs().add(tab);
                                                            tabs.getSelectionModel().select(tab);
                                                        } catch (IOException ex) {
                                                            Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                                                        }
                                                    }
                                                    String stylee = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                                    btnmaster.setStyle(stylee);
                                                    btn_conferimenti.setStyle(stylee);
                                                    box_vis.setVisible(false);
                                                    box_vis.setManaged(false);
                                                    box_vis2.setVisible(false);
                                                    box_vis2.setManaged(false);
                                                }
                                            });
                                            vbe.getChildren().add(btn);
                                        }
                                        Platform.runLater(() -> {
                                            bar.requestLayout();
                                        });
                                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                                        bar.setFitToWidth(true);
                                        bar.setFitToHeight(true);
                                        AnchorPane.setLeftAnchor(bar, 0.00);
                                        AnchorPane.setTopAnchor(bar, 0.00);
                                        AnchorPane.setBottomAnchor(bar, 0.00);
                                        AnchorPane.setRightAnchor(bar, 0.00);
                                        vbe.setStyle("-fx-background-color:black;");
                                        bar.setStyle("-fx-background-color:black;");
                                        bar.setContent(vbe);
                                        bar.setOnMouseExited(new EventHandler<MouseEvent>() {
                                            @Override
                                            public void handle(MouseEvent t) {
                                                String stylee = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                                btnmaster.setStyle(stylee);
                                                box_vis2.getChildren().clear();
                                                box_vis2.setVisible(false);
                                                box_vis2.setManaged(false);
                                            }
                                        });
                                        box_vis2.getChildren().add(bar);
                                        box_vis2.setVisible(true);
                                        box_vis2.setManaged(true);

                                    } else {
                                        // For masters without a submenu, clears the border of the
                                        // "Tabelle" sibling and of any sibling with id "Stampa",
                                        // then hides box_vis2. box_vis2 was already emptied at the
                                        // start of this hover, so any open submenu disappears.
                                        String stylee = "-fx-border-color:transparent transparent transparent transparent;";
                                        List<Node> fg = vb.getChildren();
                                        for (int i = 0; i < fg.size(); i++) {
                                            JFXButton ty = (JFXButton) fg.get(i);
                                            String val = ty.getId();
                                            String val2 = btnmaster.getId();
                                            if (val.equals("Tabelle") && !val2.equals("Tabelle")) {
                                                ty.setStyle(stylee);
                                            } else if (val.equals("Stampa") && !val2.equals("Stampa")) {
                                                ty.setStyle(stylee);
                                            }
                                        }
                                        box_vis2.setVisible(false);
                                        box_vis2.setManaged(false);
                                    }
                                }

                            });
                            // Clicks on "Tabelle" are ignored, so that master only opens its
                            // submenu. Every other master, "Stampe" included, loads
                            // /vin/view/conf/Conf<code>.fxml; for example "Liquidazione" loads
                            // ConfLiquidazione.fxml.
                            btnmaster.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    try {
                                        if (!btnmaster.getId().equals("Tabelle")) {
                                            String oper = btnmaster.getId().trim();
                                            String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                            chiave += "Conf" + oper + ".fxml";
                                            if (getIfTabExist(chiave)) {
                                                tabs.getSelectionModel().select(getTabExist(chiave));
                                            } else {
                                                fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/conf/Conf" + (oper) + ".fxml"));
                                                Parent root = fXMLLoader.load();
                                                Tab tab = new Tab(descr);
                                                tab.setClosable(true);
                                                tab.setId(chiave);
                                                tab.setContent(root);
                                                tabs.getTabs().add(tab);
                                                tabs.getSelectionModel().select(tab);
                                            }
                                            // Reached only when the view loaded or was reselected.
                                            // After a failure the flyouts stay open and the
                                            // message is only printed.
                                            String stylee = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                                            btn_conferimenti.setStyle(stylee);
                                            box_vis.setVisible(false);
                                            box_vis.setManaged(false);
                                            box_vis2.setVisible(false);
                                            box_vis2.setManaged(false);
                                        }
                                    } catch (Exception ex) {
                                        System.out.println(ex.toString());
                                    }
                                }
                            });
                            vb.getChildren().add(btnmaster);
                        }
                        Platform.runLater(() -> {
                            bar.requestLayout();
                        });
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);

                        AnchorPane.setLeftAnchor(bar, 0.00);
                        AnchorPane.setTopAnchor(bar, 0.00);
                        AnchorPane.setBottomAnchor(bar, 0.00);
                        AnchorPane.setRightAnchor(bar, 0.00);

                        vb.setStyle("-fx-background-color:black;");
                        bar.setStyle("-fx-background-color:black;");

                        bar.setContent(vb);

                        // As in the MVV menu, leaving this first-level panel does nothing. It
                        // closes on a click or when another button is hovered.
                        bar.setOnMouseExited(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent t) {
                            }
                        });

                        box_vis.getChildren().add(bar);
                        box_vis.setVisible(true);
                        box_vis.setManaged(true);

                    } catch (Exception ex) {
                        Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // These buttons act directly on click and have no flyout. They share one hover
            // handler, one exit handler and one click handler, and the click handler dispatches on
            // each button's id.
            List<Button> listerb = new ArrayList<>();
            listerb.add(btn_info);
            listerb.add(btn_mexal);
            listerb.add(btn_supremo);
            listerb.add(btn_drwebTest);
            listerb.add(btn_drwebReale);
            listerb.add(btn_ricercainvii);
            listerb.add(btn_filesian);
            listerb.add(btn_filevasche);
            listerb.add(btn_mipaaf);
            listerb.add(btn_importArchive);
            listerb.add(btn_importDBEXT);
            listerb.add(btn_stock);
            listerb.add(btn_closeg);
            listerb.add(btn_vinificazione);
            for (Button button : listerb) {
                // Hovering any of these resets every button listed below to transparent,
                // highlights this one, and empties and hides both flyouts. So moving from a menu
                // button onto one of these closes any open panel.
                button.setOnMouseEntered(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        ((Node) t.getSource()).setCursor(Cursor.HAND);
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_info.setStyle(style);
                        btn_stampe.setStyle(style);
                        btn_operazioni.setStyle(style);
                        btn_mexal.setStyle(style);
                        btn_anagrafiche.setStyle(style);
                        btn_ricercainvii.setStyle(style);
                        btn_conferimenti.setStyle(style);
                        btn_stampe.setStyle(style);
                        btn_manuale.setStyle(style);
                        btn_mvv.setStyle(style);
                        btn_filesian.setStyle(style);
                        btn_closeg.setStyle(style);
                        btn_vinificazione.setStyle(style);
                        btn_librosoci.setStyle(style);
                        btn_drwebReale.setStyle(style);
                        btn_drwebTest.setStyle(style);
                        btn_supremo.setStyle(style);
                        btn_filevasche.setStyle(style);
                        btn_mipaaf.setStyle(style);
                        btn_importArchive.setStyle(style);
                        btn_importDBEXT.setStyle(style);
                        btn_stock.setStyle(style);
                        // Runs after the resets above, so this button ends up dark although it was
                        // also given the transparent style a moment earlier.
                        button.setStyle("-fx-background-color: black;-fx-border-color:transparent transparent transparent transparent;");
                        box_vis.getChildren().clear();
                        box_vis.setVisible(false);
                        box_vis.setManaged(false);
                        box_vis2.getChildren().clear();
                        box_vis2.setVisible(false);
                        box_vis2.setManaged(false);
                    }
                });
                // Leaving restores the transparent style on every listed button and closes both
                // flyouts.
                button.setOnMouseExited(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_info.setStyle(style);
                        btn_stampe.setStyle(style);
                        btn_operazioni.setStyle(style);
                        btn_conferimenti.setStyle(style);
                        btn_mexal.setStyle(style);
                        btn_librosoci.setStyle(style);
                        btn_mvv.setStyle(style);
                        btn_anagrafiche.setStyle(style);
                        btn_filesian.setStyle(style);
                        btn_filevasche.setStyle(style);
                        btn_supremo.setStyle(style);
                        btn_stampe.setStyle(style);
                        btn_manuale.setStyle(style);
                        btn_drwebReale.setStyle(style);
                        btn_drwebTest.setStyle(style);
                        btn_mipaaf.setStyle(style);
                        btn_importArchive.setStyle(style);
                        btn_importDBEXT.setStyle(style);
                        btn_stock.setStyle(style);
                        btn_ricercainvii.setStyle(style);
                        btn_vinificazione.setStyle(style);
                        btn_closeg.setStyle(style);
                        box_vis.getChildren().clear();
                        box_vis.setVisible(false);
                        box_vis.setManaged(false);
                        box_vis2.getChildren().clear();
                        box_vis2.setVisible(false);
                        box_vis2.setManaged(false);
                    }
                });
                button.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        Tab tab = null;
                        WebView webView = null;
                        // The base context key is built at click time. Cases that open a tab
                        // append their FXML name to it.
                        String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                        try {
                            // Cases must match the id text exactly as written. btn_info and
                            // btn_supremo are in listerb but have no case, so their clicks reach
                            // the default branch and do nothing here.
                            switch (button.getId().trim()) {
                                case "btn_mexal":
                                    // makeStringJsonDB takes parallel lists with one element per
                                    // statement: the SQL text, its kind ("select") and a lastID
                                    // flag. Here there is a single lookup of the gen_ini row whose
                                    // codice is PORTAWEBDESK.
                                    List<String> tipoSQL = new ArrayList<>();
                                    List<String> strSQL = new ArrayList<>();
                                    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                                    List<Boolean> lastID = new ArrayList<>();
                                    String[][] tipo_ins = null;
                                    String[][] valore = null;
                                    lastID.add(false);
                                    strSQL.add("SELECT valore FROM gen_ini WHERE  codice='PORTAWEBDESK'");
                                    tipoSQL.add("select");
                                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                    // The request is prefixed with "dbInteraction#@" and sent to
                                    // the server at GLOBAL_IP and GLOBAL_PORT. A reply containing
                                    // "#ERR:" counts as a failure and is not parsed.
                                    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                    if (!data_select.contains("#ERR:")) {
                                        Double max = 0.00;
                                        JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                        if (arrayo.length() > 0) {
                                            // Each row overwrites porta, so when several rows
                                            // match the last one wins. With no rows, porta keeps
                                            // its previous value.
                                            for (int k = 0; k < arrayo.length(); ++k) {
                                                JSONObject recr = arrayo.getJSONObject(k);
                                                porta = recr.getString("valore");
                                            }
                                        }
                                    }
                                    // The lists are recreated so that the port lookup is not sent
                                    // a second time. The same pattern then reads the IPWEBDESK row
                                    // into ip.
                                    tipoSQL = new ArrayList<>();
                                    strSQL = new ArrayList<>();
                                    lenghtBidimensionalArray = new ArrayList<>();
                                    lastID = new ArrayList<>();
                                    lastID.add(false);
                                    strSQL.add("SELECT valore FROM gen_ini WHERE  codice='IPWEBDESK'");
                                    tipoSQL.add("select");
                                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                    if (!data_select.contains("#ERR:")) {
                                        Double max = 0.00;
                                        JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                        if (arrayo.length() > 0) {
                                            for (int k = 0; k < arrayo.length(); ++k) {
                                                JSONObject recr = arrayo.getJSONObject(k);
                                                ip = recr.getString("valore");
                                            }
                                        }
                                    }
                                    String dd = "http://" + ip + ":" + porta + "/webdesk";
                                    URI address = new URI(dd);
                                    Desktop ds = Desktop.getDesktop();
                                    ds.browse(address);
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                    break;
                                case "btn_drwebTest":
                                    // This case and the next two open fixed addresses in the
                                    // default browser. A URISyntaxException or IOException from
                                    // them goes to the catch after the switch.
                                    dd = "http://drwebtest.example/Login.aspx";
                                    address = new URI(dd);
                                    ds = Desktop.getDesktop();
                                    ds.browse(address);
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                    break;
                                case "btn_drwebReale":
                                    dd = "http://drweb.example/Login.aspx";
                                    address = new URI(dd);
                                    ds = Desktop.getDesktop();
                                    ds.browse(address);
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                    break;
                                case "btn_mipaaf":
                                    dd = "http://mipaaf.sian.it/portale-mipaaf/home.jsp";
                                    address = new URI(dd);
                                    ds = Desktop.getDesktop();
                                    ds.browse(address);
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                    break;
                                case "btn_ricercainvii":
                                     // Pattern shared by the tab cases: a Tab with a fixed title
                                     // is created first and used only if no tab with this id is
                                     // open. Otherwise it is discarded and the open tab is
                                     // selected. Here the id ends in "AnagGeneraSoggettiT.fxml".
                                     tab = new Tab("RICERCA INVII EFFETTUATI");
                                            tab.setClosable(true);
                                            chiave += "AnagGeneraSoggettiT.fxml";
                                            if (getIfTabExist(chiave)) {
                                                tabs.getSelectionModel().select(getTabExist(chiave));
                                            } else {
                                                // An IOException from this load jumps straight to
                                                // the outer catch and skips the flyout-closing
                                                // lines. The same holds for the btn_filesian,
                                                // btn_stock, btn_importArchive and btn_filevasche
                                                // cases.
                                                fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/AnagGeneraSoggettiT.fxml"));
                                                Parent root = fXMLLoader.load();
                                                tab.setClosable(true);
                                                tab.setId(chiave);
                                                tab.setContent(root);
                                                tabs.getTabs().add(tab);
                                                tabs.getSelectionModel().select(tab);
                                            }
                                            box_vis.setVisible(false);
                                            box_vis.setManaged(false);
                                            box_vis2.setVisible(false);
                                            box_vis2.setManaged(false);
                                    break;
                                case "btn_filesian":
                                    // Opens /vin/view/GeneraFileDRWEB.fxml with the title GESTIONE
                                    // INVII OPERAZIONI. Its id is the context key plus that file
                                    // name.
                                    tab = new Tab("GESTIONE INVII OPERAZIONI");
                                            tab.setClosable(true);
                                            chiave += "GeneraFileDRWEB.fxml";
                                            if (getIfTabExist(chiave)) {
                                                tabs.getSelectionModel().select(getTabExist(chiave));
                                            } else {
                                                fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/GeneraFileDRWEB.fxml"));
                                                Parent root = fXMLLoader.load();
                                                tab.setClosable(true);
                                                tab.setId(chiave);
                                                tab.setContent(root);
                                                tabs.getTabs().add(tab);
                                                tabs.getSelectionModel().select(tab);
                                            }
                                            box_vis.setVisible(false);
                                            box_vis.setManaged(false);
                                            box_vis2.setVisible(false);
                                            box_vis2.setManaged(false);
                                    break;
                                case "btn_stock":
                                    // Same pattern for /vin/view/DichiarazioniGiacenza.fxml. The
                                    // id ends in the resource file name, so repeated clicks
                                    // reselect one tab.
                                    tab = new Tab("DICHIARAZIONI PREV. GIACENZE");
                                            tab.setClosable(true);
                                            chiave += "DichiarazioniGiacenza.fxml";
                                            if (getIfTabExist(chiave)) {
                                                tabs.getSelectionModel().select(getTabExist(chiave));
                                            } else {
                                                fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/DichiarazioniGiacenza.fxml"));
                                                Parent root = fXMLLoader.load();
                                                tab.setClosable(true);
                                                tab.setId(chiave);
                                                tab.setContent(root);
                                                tabs.getTabs().add(tab);
                                                tabs.getSelectionModel().select(tab);
                                            }
                                            box_vis.setVisible(false);
                                            box_vis.setManaged(false);
                                            box_vis2.setVisible(false);
                                            box_vis2.setManaged(false);
                                    break;
                                case "btn_importArchive":
                                    // Same pattern for /vin/view/ImportDocMexal.fxml, titled
                                    // IMPORT DOCUMENTI MEXAL.
                                    tab = new Tab("IMPORT DOCUMENTI MEXAL");
                                            tab.setClosable(true);
                                            chiave += "ImportDocMexal.fxml";
                                            if (getIfTabExist(chiave)) {
                                                tabs.getSelectionModel().select(getTabExist(chiave));
                                            } else {
                                                fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/ImportDocMexal.fxml"));
                                                Parent root = fXMLLoader.load();
                                                tab.setClosable(true);
                                                tab.setId(chiave);
                                                tab.setContent(root);
                                                tabs.getTabs().add(tab);
                                                tabs.getSelectionModel().select(tab);
                                            }
                                            box_vis.setVisible(false);
                                            box_vis.setManaged(false);
                                            box_vis2.setVisible(false);
                                            box_vis2.setManaged(false);
                                    break;
                                case "btn_importDBEXT":
                                    // Asks for a confirmation word before starting the
                                    // external-database import. Cancelling leaves the Optional
                                    // empty and nothing happens. Any text other than the word
                                    // shown in the prompt is ignored without a message;
                                    // surrounding spaces are trimmed first.
                                    TextInputDialog dialogim = new TextInputDialog("");
                                            dialogim.setTitle("SICUREZZA");
                                            dialogim.setHeaderText("Importare operazioni da db esterno ? ");
                                            dialogim.setContentText("Password (PROCEDI):");
                                            Optional<String> resultim = dialogim.showAndWait();

                                            int counter = 0;
                                            if (resultim.isPresent()) {
                                                if (resultim.get().trim().equals("PROCEDI")) {
                                                    // The import runs in a Stage of its own, started by
                                                    // ProgressImportDBEsterno.start and separate from
                                                    // the tab pane. This case has no flyout-closing
                                                    // lines.
                                                    Stage st = new Stage();
                                                    ProgressImportDBEsterno pb = new ProgressImportDBEsterno();
                                                    pb.start(st);
                                                }
                                            }

                                    break;
                                case "btn_filevasche":
                                    // Same tab pattern for /vin/view/GenerazioneFileVasche.fxml,
                                    // titled GESTIONE INVII VASI VINARI.
                                    tab = new Tab("GESTIONE INVII VASI VINARI");
                                            tab.setClosable(true);
                                            chiave += "GenerazioneFileVasche.fxml";
                                            if (getIfTabExist(chiave)) {
                                                tabs.getSelectionModel().select(getTabExist(chiave));
                                            } else {
                                                fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/GenerazioneFileVasche.fxml"));
                                                Parent root = fXMLLoader.load();
                                                tab.setClosable(true);
                                                tab.setId(chiave);
                                                tab.setContent(root);
                                                tabs.getTabs().add(tab);
                                                tabs.getSelectionModel().select(tab);
                                            }
                                            box_vis.setVisible(false);
                                            box_vis.setManaged(false);
                                            box_vis2.setVisible(false);
                                            box_vis2.setManaged(false);
                                    break;
                                case "btn_closeg":
                                    tab = new Tab("CHIUSURA CAMPAGNA WBS");
                                            tab.setClosable(true);
                                            chiave += "ChiusuraWBS.fxml";
                                            if (getIfTabExist(chiave)) {
                                                tabs.getSelectionModel().select(getTabExist(chiave));
                                            } else {
                                                // This case and btn_vinificazione catch the load's
                                                // IOException locally, so the flyouts still close
                                                // when the view fails to load.
                                                try {
                                                    fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/ChiusuraWBS.fxml"));
                                                    Parent root = fXMLLoader.load();
                                                    tab.setClosable(true);
                                                    tab.setId(chiave);
                                                    tab.setContent(root);
                                                    tabs.getTabs().add(tab);
                                                    tabs.getSelectionModel().select(tab);
                                                } catch (IOException ex) {
                                                    Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                                                }
                                            }
                                            box_vis.setVisible(false);
                                            box_vis.setManaged(false);
                                            box_vis2.setVisible(false);
                                            box_vis2.setManaged(false);

                                    break;
                                case "btn_vinificazione":
                                    tab = new Tab("VINIFICAZIONE AUTOMATICA");
                                            tab.setClosable(true);
                                            chiave += "VinificazioneAutomatica.fxml";
                                            if (getIfTabExist(chiave)) {
                                                tabs.getSelectionModel().select(getTabExist(chiave));
                                            } else {
                                                try {
                                                     // The view depends on the VNF_CANTINESOCIALI value
                                                     // returned by util.getParameters.
                                                     // Boolean.parseBoolean gives true only for "true" in
                                                     // any letter case, which loads
                                                     // VinificazioneAutomatica.fxml; any other text loads
                                                     // OperazioneVinificazioneAutomatica.fxml. Both come
                                                     // from /evviren/view, and either way the tab id ends
                                                     // in "VinificazioneAutomatica.fxml".
                                                     HashMap map = FXMLDocumentController.util.getParameters();
                                                     boolean VNF_CANTINESOCIALI=Boolean.parseBoolean(map.get("VNF_CANTINESOCIALI").toString());
                                                if(VNF_CANTINESOCIALI){
                                                    fXMLLoader = new FXMLLoader(getClass().getResource("/evviren/view/VinificazioneAutomatica.fxml"));
                                                  }else{
                                                    fXMLLoader = new FXMLLoader(getClass().getResource("/evviren/view/OperazioneVinificazioneAutomatica.fxml"));
                                                }
                                                    Parent root = fXMLLoader.load();
                                                    tab.setClosable(true);
                                                    tab.setId(chiave);
                                                    tab.setContent(root);
                                                    tabs.getTabs().add(tab);
                                                    tabs.getSelectionModel().select(tab);
                                                } catch (IOException ex) {
                                                    Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                                                }
                                            }
                                            box_vis.setVisible(false);
                                            box_vis.setManaged(false);
                                            box_vis2.setVisible(false);
                                            box_vis2.setManaged(false);

                                    break;
                                    default:
                                    break;
                            }

                        } catch (JSONException | URISyntaxException | IOException ex) {
                            Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
            }
            // Tooltips are attached after all handlers, so an exception anywhere above leaves
            // these buttons without them.
            btn_anagrafiche.setTooltip(new Tooltip("Anagrafiche"));
            btn_drwebReale.setTooltip(new Tooltip("DRWEB REALE"));
            btn_drwebTest.setTooltip(new Tooltip("DRWEB TEST"));
            btn_filesian.setTooltip(new Tooltip("Generazione File Operazioni"));
            btn_filevasche.setTooltip(new Tooltip("Generazione File Vasche"));
            btn_info.setTooltip(new Tooltip("Info"));
            btn_manuale.setTooltip(new Tooltip("Manuale"));
            btn_mexal.setTooltip(new Tooltip("WebDesk Mexal"));
            btn_closeg.setTooltip(new Tooltip("Chiusura Campagna"));
            btn_mipaaf.setTooltip(new Tooltip("MIPAAF SIAN"));
            btn_operazioni.setTooltip(new Tooltip("Operazioni"));
            btn_stampe.setTooltip(new Tooltip("Stampe"));
            btn_supremo.setTooltip(new Tooltip("TeleAssistenza"));
            btn_stock.setTooltip(new Tooltip("Dichiarazioni Prev. Giacenze"));
            btn_ricercainvii.setTooltip(new Tooltip("Ricerca Invii Effettuati"));

        } catch (Exception ex) {
            // A single catch-all for initialize. The controller still loads, but the handlers and
            // tooltips after the failure point are missing.
            Logger.getLogger(NavigatorICQRFController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escapeSql(String value) {
        // Doubles every backslash and every single quote, so "it's" becomes "it''s" and "a\b"
        // becomes "a\\b". A null input returns null, and string concatenation in the callers then
        // writes the text null into the query between the quotes.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns true when the server reports at least one gen_modulinv row for the current user and
     * the given code. An error reply or an empty result gives false.
     */
    private boolean visualizzaOper(String codice) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT codice FROM gen_modulinv AS a LEFT JOIN gen_utenti AS b ON a.id_genutente=b.id WHERE b.username='" + escapeSql(FXMLDocumentController.GLOBAL_UTENTE) + "' AND a.codice='" + escapeSql(codice) + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        // Unlike the btn_mexal lookups, which pass null, this call supplies a one-element length
        // list holding 0 next to the single statement.
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Linear search that returns the first tab whose id equals the argument, or null when none
     * does. Every tab in tabs needs a non-null id, because getId() is dereferenced for each tab
     * checked.
     */
    private Tab getTabExist(String id) {
        ObservableList<Tab> tbbers = tabs.getTabs();
        Tab ret = null;
        for (int i = 0; i < tbbers.size(); i++) {
            if (tbbers.get(i).getId().equals(id)) {
                return tbbers.get(i);
            }
        }
        return ret;
    }

    /**
     * Same test as getTabExist, but returns only whether a match exists. Callers call this first
     * and then getTabExist, so the tab list is scanned twice when a match exists.
     */
    private boolean getIfTabExist(String id) {
        ObservableList<Tab> tbbers = tabs.getTabs();
        boolean ret = false;
        for (int i = 0; i < tbbers.size(); i++) {
            if (tbbers.get(i).getId().equals(id)) {
                ret = true;
                return ret;
            }
        }
        return ret;
    }

    @FXML
    private void onActionManuale(ActionEvent event) throws IOException {

    }

    @FXML
    private void onActionSupremo(ActionEvent event) throws IOException {

        // Starts a fixed executable on drive c:, with getPathSO's value between the folder names.
        // Runtime.exec(String) splits its argument on whitespace, and this path contains none. If
        // the program cannot be started, the IOException is thrown to the caller.
        String br = FXMLDocumentController.util.getPathSO();
        Runtime.getRuntime().exec("c:" + br + "wbsclient" + br + "client" + br + "Teleassistenza.exe");

    }

    /**
     * Builds the operations menu list from gen_t_oper_sian, one entry per distinct operation code,
     * keeping only the codes flagged for display for GLOBAL_UTENTE.
     */
    private List<ColumnTableCodiceDescrizione> getNameOperazioni() throws JSONException {
        List<ColumnTableCodiceDescrizione> list = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // For each code, the inner subquery looks for a gen_modulinv row of the current user with
        // the same codice. IF(ISNULL(...),1,0) gives 1 when no such row exists and 0 when one
        // does. A code listed in gen_modulinv for the user is therefore left out, the opposite of
        // the test in visualizzaOper.
        String str = "SELECT a.sian_cod_oper,a.descrizione,IF(ISNULL(a.visualizza),1,0) AS visualizza FROM(SELECT a.sian_cod_oper,a.descrizione,(SELECT IFNULL(codice,'') FROM gen_modulinv AS b LEFT JOIN gen_utenti AS c ON b.id_genutente=c.id WHERE c.username='" + escapeSql(FXMLDocumentController.GLOBAL_UTENTE) + "' AND a.sian_cod_oper=codice) AS visualizza FROM gen_t_oper_sian AS a GROUP BY a.sian_cod_oper) AS a";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // On an error reply the list stays empty and is returned that way, so the operations
        // flyout shows an empty panel.
        if (!data_select.contains("#ERR:")) {
            list.clear();
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Every occurrence of the text null is removed from the code and the
                    // description before trimming.
                    String cod_comm = rec.getString("sian_cod_oper").replace("null", "").trim();
                    String nome = rec.getString("descrizione").replace("null", "").trim();
                    // Read with get and toString, so a numeric 1 and a string "1" both compare
                    // equal to "1".
                    String visualizza = rec.get("visualizza").toString();
                    if (visualizza.equals("1")) {
                        // The index is the row's position in the reply, so it skips numbers where
                        // rows were filtered out. The label is the code, " - " and the
                        // description, for example "A1 - Sample".
                        list.add(new ColumnTableCodiceDescrizione(i, cod_comm, cod_comm + " - " + nome));
                    }
                } catch (JSONException ex) {
                    // One unparsable row makes the whole method return null, discarding rows
                    // already collected. initialize stores that null in nomeOper.
                    return null;
                }
            }
        }
        return list;

    }
    String tipoInvio = "";
    String tipooperazione = "";

    @FXML
    private void btnMenuInfo(ActionEvent event) {
        // Sends the plain request "db_release" to the server and uses the reply text as the
        // database version, without checking it for an error marker.
        String versionedb = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "db_release");
        String infodisclaimer = "\nSi pregano gli utenti di prestare attenzione al corretto inserimento dei dati"+"\n"+
                " e nel dubbio di rivolgersi alle autorità competenti "+"\n"+
                " Ulteriore Attenzione deve essere prestata all'emissione del flusso"+ "\n"+
                " mensile, si consiglia sempre di eseguire un report delle movimentazioni"+"\n"+
                " e delle garanzie prima di inviare il flusso in ambiente reale."+"\n"+
                " La Example Software si solleva da qualsiasi responsabilità derivante "+"\n"+
                " dall'errata emissione dei documenti amministrativi in quanto tutti "+"\n"+
                " verificabili prima e dopo l'invio in ambiente reale";
        // The alert body shows the program version from Wbs.VERSION and the server's reply.
        // util.alertWindow displays it with stacck as the owner node and the INFORMATION type.
        String stringer = "Versione Programma: " +Wbs.VERSION+"\n"+
                "Versione DB: "+versionedb+"\n";
        FXMLDocumentController.util.alertWindow(stacck,stringer,"WBSClient" , "INFORMATION");
    }

}
