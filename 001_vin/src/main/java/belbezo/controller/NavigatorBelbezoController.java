/*
 * Builds the hover menus and launcher buttons of a navigation bar and opens the chosen screens as
 * tabs in one TabPane. initialize wires all of it: four menu buttons (operazioni, stampe,
 * anagrafiche, manuale) each rebuild a scrolling list of JFXButtons inside box_vis on mouse entry,
 * and seven direct buttons share one set of enter, exit and click handlers that switch on the
 * button id. Every tab opener follows the same order. It builds a key from the five GLOBAL_
 * context values plus an FXML file name, then either selects the tab already stored under that key
 * in Wbs.openTabs or loads the FXML, adds and selects a new tab and records it, and it drops the
 * key when the tab closes. Server calls go through sk1Comm, with util and jsonUtil building
 * requests and parsing JSON replies, and the handlers that use the shared fields porta, ip and
 * fXMLLoader reassign them.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXButton;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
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
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_MAGAZZINO;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;

public class NavigatorBelbezoController implements Initializable {
    
    @FXML
    private StackPane stacck;
    @FXML
    private Button btn_anagrafiche;
    @FXML
    private Button btn_stampe;
    @FXML
    private Button btn_operazioni;
    @FXML
    private Button btn_ricercainvii;
    @FXML
    private Button btn_dogane;
    @FXML
    private Button btn_mexal;
    @FXML
    private Button btn_manuale;
    @FXML
    private Button btn_info;
    @FXML
    private Button btn_supremo;
    /**
     * box_vis hosts the hover menu that the four menu buttons build. It is hidden and unmanaged
     * whenever no menu is open, so it takes no layout space then. box_vis2 is cleared and hidden
     * at the same points as box_vis.
     */
    @FXML
    private AnchorPane box_vis;
    @FXML
    private AnchorPane box_vis2;
    /**
     * Every screen opened from this navigator is added to this one tab pane. initialize sets its
     * id and its user data to the context key.
     */
    @FXML
    private TabPane tabs;
    WebView webView2 = new WebView();
    /**
     * The btn_mexal click fills porta and ip from two configuration queries, and the values are
     * kept between clicks. A query that returns an error or no rows leaves the previous value in
     * place.
     */
    String porta = "";
    String ip = "";
    WorkIndicatorDialog wd = null;
    /**
     * Each tab opener replaces this reference with a new FXMLLoader bound to the chosen resource.
     * After a load it therefore points to the loader of the most recently opened screen, and the
     * instance created here is not the one that loads anything.
     */
    private FXMLLoader fXMLLoader = new FXMLLoader();

    @FXML
    private Button btn_filedaa;
    @FXML
    private Button btn_storico;
    public static String LABEL_CONFEZ = "CONFEZ";
    public static String LABEL_BOTT = "BOTT";

    /**
     * Builds the info text from the Wbs.VERSION constant, the release string the server returns
     * for the "db_release" request, and a fixed disclaimer, then shows it in an information alert
     * owned by stacck. The server call runs on the calling thread, so the alert appears only after
     * the reply arrives.
     */
    @FXML
    private void menuInfo(ActionEvent event) throws IOException {
        String versionedb = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "db_release");
        String infodisclaimer = "\nSi pregano gli utenti di prestare attenzione al corretto inserimento dei dati\n e nel dubbio di rivolgersi alle autorità competenti \n Ulteriore Attenzione deve essere prestata all'emissione del flusso\n mensile, si consiglia sempre di eseguire un report delle movimentazioni\n e delle garanzie prima di inviare il flusso in ambiente reale.\n La Acme Gestionali si solleva da qualsiasi responsabilità derivante \n dall'errata emissione dei documenti amministrativi in quanto tutti \n verificabili prima e dopo l'invio in ambiente reale";
        String stringer = "Versione Programma: " + Wbs.VERSION + "\n"
                + "Versione DB: " + versionedb + "\n"
                + infodisclaimer;
        util.alertWindow(stacck, stringer, "WBSClient", "INFORMATION");
    }
    String urlBrowser = "";
    /**
     * Filled once in initialize and read by each hover on btn_operazioni. The prints, registry and
     * manual menus use local lists with the same name instead.
     */
    java.util.List<ColumnTableCodiceDescrizione> nomeOper = null;
    ComboBox<String> edit;

    /**
     * Runs once after injection. It hides both menu panes, loads the fixed operations list,
     * installs the mouse handlers for the four menu buttons and the seven direct buttons, and sets
     * tooltips. The outer catch logs any exception thrown during setup, and the remaining setup
     * steps are skipped, so a failure partway leaves the later buttons without handlers or
     * tooltips.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // The context key joins the five global values with no separator, so "01", "A", "X1",
            // "C" and "M" give "01AX1CM". Handlers append a file name to it, so the same screen
            // opened under two contexts gets two separate entries in Wbs.openTabs. Here the values
            // are read once, while the click handlers recompute the key at click time.
            final String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
            tabs.setId(chiave);
            tabs.setUserData(chiave);
            // Hidden and unmanaged so the menu panes take no space until a menu button is hovered.
            // setVisible alone would still reserve their room in the layout.
            box_vis.setVisible(false);
            box_vis2.setVisible(false);
            box_vis.setManaged(false);
            box_vis2.setManaged(false);
            // The operations list is built once here and reused by every hover on btn_operazioni,
            // unlike the other menus, which build their lists again on each hover.
            nomeOper = getNameOperazioni();
            // Hovering the operations button builds a fresh VBox with one JFXButton per entry of
            // nomeOper, wraps it in a ScrollPane, puts that into box_vis and shows it. Nothing
            // from an earlier hover is reused.
            btn_operazioni.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent t) {
                    try {
                        ((Node) t.getSource()).setCursor(Cursor.HAND);
                        // Both panes are emptied first, so a second hover, or a hover right after
                        // another menu, shows only this menu instead of stacking lists.
                        box_vis.getChildren().clear();
                        box_vis2.getChildren().clear();
                        // Black marks the hovered menu button. Only stampe, anagrafiche and
                        // manuale are reset here; the direct buttons reset every highlight in
                        // their own enter and exit handlers.
                        btn_operazioni.setStyle("-fx-background-color: black;-fx-border-color:transparent transparent transparent transparent;");
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_stampe.setStyle(style);
                        btn_anagrafiche.setStyle(style);
                        btn_manuale.setStyle(style);
                        final VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.0);
                        AnchorPane.setTopAnchor(vb, 0.0);
                        AnchorPane.setBottomAnchor(vb, 0.0);
                        AnchorPane.setRightAnchor(vb, 0.0);
                        final ScrollPane bar = new ScrollPane();
                        // Insets run top, right, bottom, left, so the list gets 5 pixels on three
                        // sides and 65 at the bottom.
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        // One button per operation, added in the order getNameOperazioni returns,
                        // which becomes the top-to-bottom order of the menu.
                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            final JFXButton btn = new JFXButton(columnTableCodiceDescrizione.getColumn_descrizione());
                            btn.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btn, 0.0);
                            AnchorPane.setTopAnchor(btn, 0.0);
                            AnchorPane.setBottomAnchor(btn, 0.0);
                            AnchorPane.setRightAnchor(btn, 0.0);
                            btn.setAlignment(Pos.CENTER_LEFT);
                            // With an unbounded max width the VBox stretches each button to the
                            // full row, so the whole row is clickable and the left-aligned labels
                            // line up.
                            btn.setMaxWidth(Double.MAX_VALUE);
                            // The button id holds the operation code. The click handler reads it
                            // back to pick the FXML file and the tab key, for example "ie815"
                            // loads /belbezo/view/operazioni/ie815.fxml.
                            btn.setId(columnTableCodiceDescrizione.getColumn_codice());
                            // Each item switches to a hand cursor on hover. The cursor is set on
                            // the event source, which is the item itself.
                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);
                                }
                            });
                            // Clicking an operation reads the code back from the button id and
                            // trims it, so padding in a code never reaches the resource path or
                            // the tab key.
                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    final String oper = btn.getId().trim();
                                    // Every operation click shows the disclaimer alert first,
                                    // before the tab is selected or loaded, including when the tab
                                    // is already open.
                                    String infodisclaimer = "\nSi pregano gli utenti di prestare attenzione al corretto inserimento dei dati\n e nel dubbio di rivolgersi alle autorità competenti \n Ulteriore Attenzione deve essere prestata all'emissione del flusso\n mensile, si consiglia sempre di eseguire un report delle movimentazioni\n e delle garanzie prima di inviare il flusso in ambiente reale.\n La Acme Gestionali si solleva da qualsiasi responsabilità derivante \n dall'errata emissione dei documenti amministrativi in quanto tutti \n verificabili prima e dopo l'invio in ambiente reale";
                                    String stringer = infodisclaimer;
                                    util.alertWindow(stacck, stringer, "WBSClient", "INFORMATION");
                                    // The key is recomputed from the globals at click time and
                                    // captured by the close handler below, so the put and the
                                    // later remove use the same string even if the globals change
                                    // while the tab is open.
                                    final String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                    // With oper "ie815" the key is the context key plus
                                    // "ie815.fxml". The empty string literal adds nothing, so this
                                    // is the same key stored after the tab is added. A hit selects
                                    // the existing tab without reloading the FXML, so the open
                                    // screen keeps its state.
                                    if (Wbs.openTabs.containsKey(chiave + "" + oper + ".fxml")) {
                                        tabs.getSelectionModel().select(Wbs.openTabs.get(chiave + "" + oper + ".fxml"));
                                    } else {
                                        try {
                                            fXMLLoader = new FXMLLoader(getClass().getResource("/belbezo/view/operazioni/" + oper + ".fxml"));
                                            Parent root = fXMLLoader.load();
                                            // The Tab is created with the code as its text, and
                                            // the next line replaces that with the description.
                                            // The title therefore reads e.g. "DAA ELETTRONICO "
                                            // with its trailing space.
                                            Tab tab = new Tab(oper);
                                            tab.setText(columnTableCodiceDescrizione.getColumn_descrizione());
                                            tab.setClosable(true);
                                            tab.setContent(root);
                                            // On close the key is dropped, so the next click loads
                                            // a fresh screen, and util.cancellaTMPDoc is called
                                            // with the current user. Among the openers here, only
                                            // operation tabs run this extra step on close.
                                            tab.setOnClosed(new EventHandler<Event>() {
                                                public void handle(Event t) {
                                                    Wbs.openTabs.remove(chiave + oper + ".fxml");
                                                    util.cancellaTMPDoc(FXMLDocumentController.GLOBAL_UTENTE);
                                                }
                                            });
                                            // The tab is added and selected before it is recorded.
                                            // If load throws, none of these steps run, no key is
                                            // stored, and the next click tries the load again.
                                            tabs.getTabs().add(tab);
                                            tabs.getSelectionModel().select(tab);
                                            Wbs.openTabs.put(chiave + oper + ".fxml", tab);
                                        } catch (IOException ex) {
                                            // Load failures are only printed to standard output,
                                            // and the user sees nothing beyond the disclaimer
                                            // already shown.
                                            System.out.println(ex.toString());
                                        }
                                    }
                                    // The menu hides after every click, whether a tab was opened,
                                    // reused or failed to load.
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                }
                            });
                            vb.getChildren().add(btn);
                        }
                        // The layout request is deferred to a later pulse on the FX thread, after
                        // the content and policies set below are in place.
                        Platform.runLater(() -> bar.requestLayout());
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        // fitToWidth and fitToHeight size the VBox to the viewport so the buttons
                        // span the pane. A scrollbar still appears when the buttons cannot fit.
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);
                        AnchorPane.setLeftAnchor(bar, 0.0);
                        AnchorPane.setTopAnchor(bar, 0.0);
                        AnchorPane.setBottomAnchor(bar, 0.0);
                        AnchorPane.setRightAnchor(bar, 0.0);
                        // The black background on both the list and its scroll pane matches the
                        // highlight color just given to the hovered menu button.
                        vb.setStyle("-fx-background-color:black;");
                        bar.setStyle("-fx-background-color:black;");
                        bar.setContent(vb);
                        // Leaving the scroll pane closes the menu and clears the highlights.
                        // Leaving the menu button itself does not, so the pointer can travel from
                        // the button into the list. The menu stays open until the pointer leaves
                        // the pane, another menu button rebuilds it, or a direct button is
                        // entered.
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
                                box_vis.getChildren().clear();
                                box_vis.setVisible(false);
                                box_vis.setManaged(false);
                                box_vis2.getChildren().clear();
                                box_vis2.setVisible(false);
                                box_vis2.setManaged(false);
                            }
                        });
                        // The scroll pane is anchored to all four sides of box_vis, then box_vis
                        // is made visible and managed so it takes layout space, while box_vis2
                        // stays hidden.
                        box_vis.getChildren().add(bar);
                        box_vis.setVisible(true);
                        box_vis.setManaged(true);
                        box_vis2.setVisible(false);
                        box_vis2.setManaged(false);
                    } catch (Exception ex) {
                        Logger.getLogger(NavigatorBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            // The prints menu uses the same build as the operations menu, with a fixed two-entry
            // list created on each hover and tabs keyed and loaded under a "Stampa" prefix.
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
                        btn_manuale.setStyle(style);
                        final VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.0);
                        AnchorPane.setTopAnchor(vb, 0.0);
                        AnchorPane.setBottomAnchor(vb, 0.0);
                        AnchorPane.setRightAnchor(vb, 0.0);
                        final ScrollPane bar = new ScrollPane();
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        // This local list shadows the field of the same name, so the operations
                        // list held in the field is left untouched.
                        java.util.List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "RegistroBelbezoVini", "STAMPA REGISTRO BELBEZO"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(1, "EADRORCOD", "STAMPA MOVIMENTI BELBEZO"));
                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            // Code and description are copied into final locals so the click and
                            // close handlers can capture them. The description becomes the tab
                            // title.
                            final String oper = columnTableCodiceDescrizione.getColumn_codice();
                            final String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                            final JFXButton btn = new JFXButton(descr);
                            btn.setAlignment(Pos.CENTER_LEFT);
                            btn.setMaxWidth(Double.MAX_VALUE);
                            btn.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btn, 0.0);
                            AnchorPane.setTopAnchor(btn, 0.0);
                            AnchorPane.setBottomAnchor(btn, 0.0);
                            AnchorPane.setRightAnchor(btn, 0.0);
                            btn.setId(oper);
                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);
                                }
                            });
                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    // The key and file name come from the trimmed id rather than
                                    // the outer oper. For these fixed codes the two are equal.
                                    final String oper = btn.getId().trim();
                                    final String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                    // Print tabs use a "Stampa" prefix in both the key and the
                                    // file name. For example "EADRORCOD" maps to
                                    // /belbezo/view/stampe/StampaEADRORCOD.fxml with key context +
                                    // "StampaEADRORCOD.fxml".
                                    if (Wbs.openTabs.containsKey(chiave + "Stampa" + oper + ".fxml")) {
                                        tabs.getSelectionModel().select(Wbs.openTabs.get(chiave + "Stampa" + oper + ".fxml"));
                                    } else {
                                        try {
                                            fXMLLoader = new FXMLLoader(getClass().getResource("/belbezo/view/stampe/Stampa" + oper + ".fxml"));
                                            Parent root = fXMLLoader.load();
                                            // Unlike operation tabs, the title is set directly
                                            // from the description in the constructor.
                                            Tab tab = new Tab(descr);
                                            tab.setClosable(true);
                                            tab.setContent(root);
                                            // Print tabs only drop their key on close and run no
                                            // temporary-document cleanup.
                                            tab.setOnClosed(new EventHandler<Event>() {
                                                public void handle(Event t) {
                                                    Wbs.openTabs.remove(chiave + "Stampa" + oper + ".fxml");
                                                }
                                            });
                                            tabs.getTabs().add(tab);
                                            tabs.getSelectionModel().select(tab);
                                            Wbs.openTabs.put(chiave + "Stampa" + oper + ".fxml", tab);
                                        } catch (Exception ex) {
                                            // Catching Exception also covers a missing resource:
                                            // getResource returns null and load then fails. The
                                            // failure is printed, and no key is stored.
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
                        Platform.runLater(() -> bar.requestLayout());
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);
                        AnchorPane.setLeftAnchor(bar, 0.0);
                        AnchorPane.setTopAnchor(bar, 0.0);
                        AnchorPane.setBottomAnchor(bar, 0.0);
                        AnchorPane.setRightAnchor(bar, 0.0);
                        vb.setStyle("-fx-background-color:black;");
                        bar.setStyle("-fx-background-color:black;");
                        bar.setContent(vb);
                        // Same close-and-reset as the operations menu, with btn_supremo also
                        // reset.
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
                                btn_supremo.setStyle(style);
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
                        Logger.getLogger(NavigatorBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            // Registry (anagrafiche) menu. Each code must match an FXML file name under
            // /belbezo/view/anagrafiche/.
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
                        final VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.0);
                        AnchorPane.setTopAnchor(vb, 0.0);
                        AnchorPane.setBottomAnchor(vb, 0.0);
                        AnchorPane.setRightAnchor(vb, 0.0);
                        final ScrollPane bar = new ScrollPane();
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        // Ten registry entries, built again on each hover. The numeric first
                        // argument is not read by these handlers, for example two entries share 3
                        // and Articoli carries 6 yet comes first, so list position alone sets the
                        // display order.
                        java.util.List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                        nomeOper.add(new ColumnTableCodiceDescrizione(6, "Articoli", "PRODOTTI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "Destinatari", "DESTINATARI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(1, "Garanti", "GARANTI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(2, "LuogoConsegna", "LUOGO DI CONSEGNA"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(3, "LuogoSpedizione", "LUOGO DI SPEDIZIONE"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(3, "Speditori", "SPEDITORI"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(7, "Trasportatori", "TRASPORTATORI"));                    
                        nomeOper.add(new ColumnTableCodiceDescrizione(8, "TabellaBelbezoNazioni", "ACCISA NAZIONI"));                        
                        nomeOper.add(new ColumnTableCodiceDescrizione(9, "TabellaErroriTA28", "TABELLA ERRORI BELBEZO"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(10, "TabellaErroriFormali", "TABELLA ERRORI FORMALI "));

                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            final String oper = columnTableCodiceDescrizione.getColumn_codice();
                            final String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                            final JFXButton btn = new JFXButton(descr);
                            btn.setAlignment(Pos.CENTER_LEFT);
                            btn.setMaxWidth(Double.MAX_VALUE);
                            btn.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btn, 0.0);
                            AnchorPane.setTopAnchor(btn, 0.0);
                            AnchorPane.setBottomAnchor(btn, 0.0);
                            AnchorPane.setRightAnchor(btn, 0.0);
                            btn.setId(oper);
                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);
                                }
                            });
                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    final String oper = btn.getId().trim();
                                    final String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                                    // Registry keys use the bare code, the same form as operation
                                    // keys. "Garanti", for example, gives the context key plus
                                    // "Garanti.fxml".
                                    if (Wbs.openTabs.containsKey(chiave + oper + ".fxml")) {
                                        tabs.getSelectionModel().select(Wbs.openTabs.get(chiave + oper + ".fxml"));
                                    } else {
                                        try {
                                            fXMLLoader = new FXMLLoader(getClass().getResource("/belbezo/view/anagrafiche/" + oper + ".fxml"));
                                            Parent root = fXMLLoader.load();
                                            // The title is the description as written, so "TABELLA
                                            // ERRORI FORMALI " keeps its trailing space.
                                            Tab tab = new Tab(descr);
                                            tab.setClosable(true);
                                            tab.setContent(root);
                                            tab.setOnClosed(new EventHandler<Event>() {
                                                public void handle(Event t) {
                                                    // Only the key is removed on close, so a later click
                                                    // loads the registry screen again from its FXML.
                                                    Wbs.openTabs.remove(chiave + oper + ".fxml");
                                                }
                                            });
                                            tabs.getTabs().add(tab);
                                            tabs.getSelectionModel().select(tab);
                                            Wbs.openTabs.put(chiave + oper + ".fxml", tab);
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
                        Platform.runLater(() -> bar.requestLayout());
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);
                        AnchorPane.setLeftAnchor(bar, 0.0);
                        AnchorPane.setTopAnchor(bar, 0.0);
                        AnchorPane.setBottomAnchor(bar, 0.0);
                        AnchorPane.setRightAnchor(bar, 0.0);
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
                                btn_supremo.setStyle(style);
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
                        Logger.getLogger(NavigatorBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            // The manuals menu has two entries that open PDF files in the desktop's default viewer
            // instead of creating tabs.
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
                        final VBox vb = new VBox();
                        AnchorPane.setLeftAnchor(vb, 0.0);
                        AnchorPane.setTopAnchor(vb, 0.0);
                        AnchorPane.setBottomAnchor(vb, 0.0);
                        AnchorPane.setRightAnchor(vb, 0.0);
                        final ScrollPane bar = new ScrollPane();
                        bar.setPadding(new Insets(5, 5, 65, 5));
                        java.util.List<ColumnTableCodiceDescrizione> nomeOper = new ArrayList<>();
                        nomeOper.add(new ColumnTableCodiceDescrizione(0, "dogane", "MANUALE DOGANE"));
                        nomeOper.add(new ColumnTableCodiceDescrizione(1, "wbs", "MANUALE WBS"));
                        for (ColumnTableCodiceDescrizione columnTableCodiceDescrizione : nomeOper) {
                            final String oper = columnTableCodiceDescrizione.getColumn_codice();
                            final String descr = columnTableCodiceDescrizione.getColumn_descrizione();
                            final JFXButton btn = new JFXButton(descr);
                            btn.setAlignment(Pos.CENTER_LEFT);
                            btn.setMaxWidth(Double.MAX_VALUE);
                            btn.getStyleClass().add("btn-nav");
                            AnchorPane.setLeftAnchor(btn, 0.0);
                            AnchorPane.setTopAnchor(btn, 0.0);
                            AnchorPane.setBottomAnchor(btn, 0.0);
                            AnchorPane.setRightAnchor(btn, 0.0);
                            btn.setId(oper);
                            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent t) {
                                    ((Node) t.getSource()).setCursor(Cursor.HAND);
                                }
                            });
                            btn.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    final String oper = btn.getId().trim();
                                    // isDesktopSupported is false on platforms without desktop
                                    // integration. In that case nothing opens and the menu simply
                                    // hides.
                                    if (Desktop.isDesktopSupported()) {
                                        try {
                                            final Desktop ds = Desktop.getDesktop();
                                            final String br = util.getPathSO();
                                            final String workingDir = System.getProperty("user.dir");
                                            // The value from util.getPathSO separates the parts.
                                            // For oper "dogane", separator "/" and working
                                            // directory "/app" this gives
                                            // "/app/doc/manuale_dogane.pdf", so the PDFs must sit
                                            // under doc in the directory the program was started
                                            // from.
                                            final String pathToSave = workingDir + br + "doc" + br + "manuale_" + oper + ".pdf";
                                            File myFile = new File(pathToSave);
                                            // Desktop.open throws if the file is missing or no
                                            // application is associated with PDF. The error is
                                            // logged and the menu still hides.
                                            ds.open(myFile);
                                        } catch (Exception ex) {
                                            Logger.getLogger(NavigatorBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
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
                        Platform.runLater(() -> bar.requestLayout());
                        bar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                        bar.setFitToWidth(true);
                        bar.setFitToHeight(true);
                        AnchorPane.setLeftAnchor(bar, 0.0);
                        AnchorPane.setTopAnchor(bar, 0.0);
                        AnchorPane.setBottomAnchor(bar, 0.0);
                        AnchorPane.setRightAnchor(bar, 0.0);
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
                                btn_supremo.setStyle(style);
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
                        Logger.getLogger(NavigatorBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            // Seven direct-action buttons share one set of handlers. Each handler closes over its
            // own button from the loop, and the click handler picks the action from that button's
            // id.
            java.util.List<Button> listerb = new ArrayList<>();
            listerb.add(btn_info);
            listerb.add(btn_mexal);
            listerb.add(btn_supremo);
            listerb.add(btn_ricercainvii);
            listerb.add(btn_storico);
            listerb.add(btn_filedaa);
            listerb.add(btn_dogane);
            for (Button button : listerb) {
                // Entering a direct button closes any open menu, clears all eleven highlights and
                // marks only this button, so at most one button is black when the handler ends.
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
                        btn_storico.setStyle(style);
                        btn_manuale.setStyle(style);
                        btn_filedaa.setStyle(style);
                        btn_supremo.setStyle(style);
                        btn_dogane.setStyle(style);
                        // Set after the resets above so this button's highlight is not
                        // overwritten.
                        button.setStyle("-fx-background-color: black;-fx-border-color:transparent transparent transparent transparent;");
                        box_vis.getChildren().clear();
                        box_vis.setVisible(false);
                        box_vis.setManaged(false);
                        box_vis2.getChildren().clear();
                        box_vis2.setVisible(false);
                        box_vis2.setManaged(false);
                    }
                });
                // Leaving clears every highlight, including this button's, and hides the menu
                // panes again.
                button.setOnMouseExited(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        String style = "-fx-background-color: transparent;-fx-border-color:transparent transparent transparent transparent;";
                        btn_info.setStyle(style);
                        btn_stampe.setStyle(style);
                        btn_operazioni.setStyle(style);
                        btn_dogane.setStyle(style);
                        btn_mexal.setStyle(style);
                        btn_anagrafiche.setStyle(style);
                        btn_filedaa.setStyle(style);
                        btn_supremo.setStyle(style);
                        btn_stampe.setStyle(style);
                        btn_manuale.setStyle(style);
                        btn_storico.setStyle(style);
                        btn_ricercainvii.setStyle(style);
                        box_vis.getChildren().clear();
                        box_vis.setVisible(false);
                        box_vis.setManaged(false);
                        box_vis2.getChildren().clear();
                        box_vis2.setVisible(false);
                        box_vis2.setManaged(false);
                    }
                });
                // The switch compares the button's id with the case labels. FXMLLoader fills the
                // id from the fx:id when no id is given, which is why the labels match the field
                // names. btn_info and btn_supremo match no case and fall to default, so their
                // click does nothing in this handler.
                button.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        Tab tab = null;
                        WebView webView = null;
                        // The key is built at click time, as in the menu handlers.
                        final String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
                        try {
                            switch (button.getId().trim()) {
                                case "btn_mexal":
                                    // Opens a web page whose host and port are read from gen_ini.
                                    // Two select requests run one after the other, port first and
                                    // then host. Each is built by util.makeStringJsonDB and sent
                                    // with the "dbInteraction#@" prefix.
                                    String data_select;
                                    java.util.List<String> tipoSQL = new ArrayList<>();
                                    java.util.List<String> strSQL = new ArrayList<>();
                                    java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                                    java.util.List<Boolean> lastID = new ArrayList<>();
                                    String tipo_ins[][] = null;
                                    String valore[][] = null;
                                    // strSQL, tipoSQL and lastID each get one entry for the single
                                    // statement of this request.
                                    lastID.add(false);
                                    strSQL.add("SELECT valore FROM gen_ini WHERE  codice='PORTAWEBDESK'");
                                    tipoSQL.add("select");
                                    String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                                    // A reply containing "#ERR:" is skipped and leaves porta as it
                                    // was. Otherwise every returned row overwrites porta, so with
                                    // two rows the valore of the last one wins.
                                    if (!data_select.contains("#ERR:")) {
                                        Double tot = 0.0;
                                        JSONArray arrayo = jsonUtil.strJsonToJSONArray(data_select);
                                        if (arrayo.length() > 0) {
                                            for (int k = 0; k < arrayo.length(); k++) {
                                                JSONObject recr = arrayo.getJSONObject(k);
                                                porta = recr.getString("valore");
                                            }
                                        }
                                    }
                                    // Fresh lists for the second request, so the first statement
                                    // is not sent again with it.
                                    tipoSQL = new ArrayList<>();
                                    strSQL = new ArrayList<>();
                                    lenghtBidimensionalArray = new ArrayList<>();
                                    lastID = new ArrayList<>();
                                    lastID.add(false);
                                    strSQL.add("SELECT valore FROM gen_ini WHERE  codice='IPWEBDESK'");
                                    tipoSQL.add("select");
                                    strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                                    // Same handling as for the port: an error reply leaves ip
                                    // unchanged, and with several rows the last one is kept.
                                    if (!data_select.contains("#ERR:")) {
                                        Double tot = 0.0;
                                        JSONArray arrayo = jsonUtil.strJsonToJSONArray(data_select);
                                        if (arrayo.length() > 0) {
                                            for (int k = 0; k < arrayo.length(); k++) {
                                                JSONObject recr = arrayo.getJSONObject(k);
                                                ip = recr.getString("valore");
                                            }
                                        }
                                    }
                                    // The URI uses the http scheme, ip as host, porta as port and
                                    // /webdesk as path, so porta "8080" gives the port part
                                    // ":8080". A value that makes the URI invalid throws
                                    // URISyntaxException, which the catch below logs.
                                    String dd = "http://" + ip + ":" + porta + "/webdesk";
                                    URI address;
                                    address = new URI(dd);
                                    Desktop ds = Desktop.getDesktop();
                                    // Desktop.browse hands the URI to the system's default
                                    // browser.
                                    ds.browse(address);
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                    break;
                                case "btn_dogane":
                                    // A fixed public site, opened the same way in the default
                                    // browser with no server request.
                                    dd = "https://www.adm.gov.it/portale/accesso-al-sito-reale-e-di-prova";
                                    address = new URI(dd);
                                    ds = Desktop.getDesktop();
                                    ds.browse(address);
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                    break;
                                case "btn_ricercainvii":
                                    // The Tab is created before the key check. When the screen is
                                    // already open, this new Tab is never used and the stored one
                                    // is selected instead.
                                    tab = new Tab("GENERAZIONE FLUSSI BELBEZO");
                                    tab.setClosable(true);
                                    if (Wbs.openTabs.containsKey(chiave + "GenerazioneFlussiBelbezo.fxml")) {
                                        tabs.getSelectionModel().select(Wbs.openTabs.get(chiave + "GenerazioneFlussiBelbezo.fxml"));
                                    } else {
                                        tab.setOnClosed(new EventHandler<Event>() {
                                            public void handle(Event t) {
                                                Wbs.openTabs.remove(chiave + "GenerazioneFlussiBelbezo.fxml");
                                            }
                                        });
                                        fXMLLoader = new FXMLLoader(getClass().getResource("/belbezo/view/GenerazioneFlussiBelbezo.fxml"));
                                        Parent root = fXMLLoader.load();
                                        tab.setContent(root);
                                        // The tab id is only a label. Reuse is decided by the key
                                        // in Wbs.openTabs.
                                        tab.setId("GenerazioneFlussiBelbezo");
                                        tabs.getTabs().add(tab);
                                        tabs.getSelectionModel().select(tab);
                                        // The screen is recorded only after a successful load and
                                        // add. An IOException from load skips this and the hide
                                        // lines, and the catch below logs it.
                                        Wbs.openTabs.put(chiave + "GenerazioneFlussiBelbezo.fxml", tab);
                                    }
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                    break;
                                case "btn_storico":
                                    // Same select-or-load sequence as the sends screen, keyed by
                                    // the context key plus "StoricoInvii.fxml".
                                    tab = new Tab("STORICO INVII");
                                    tab.setClosable(true);
                                    if (Wbs.openTabs.containsKey(chiave + "StoricoInvii.fxml")) {
                                        tabs.getSelectionModel().select(Wbs.openTabs.get(chiave + "StoricoInvii.fxml"));
                                    } else {
                                        tab.setOnClosed(new EventHandler<Event>() {
                                            public void handle(Event t) {
                                                Wbs.openTabs.remove(chiave + "StoricoInvii.fxml");
                                            }
                                        });
                                        fXMLLoader = new FXMLLoader(getClass().getResource("/belbezo/view/StoricoInvii.fxml"));
                                        Parent root = fXMLLoader.load();
                                        tab.setContent(root);
                                        tab.setId("StoricoInvii");
                                        tabs.getTabs().add(tab);
                                        tabs.getSelectionModel().select(tab);
                                        Wbs.openTabs.put(chiave + "StoricoInvii.fxml", tab);
                                    }
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                    break;
                                case "btn_filedaa":
                                    tab = new Tab("GESTIONE INVII OPERAZIONI");
                                    tab.setClosable(true);
                                    if (Wbs.openTabs.containsKey(chiave + "GeneraFileOperazioniDAA.fxml")) {
                                        tabs.getSelectionModel().select(Wbs.openTabs.get(chiave + "GeneraFileOperazioniDAA.fxml"));
                                    } else {
                                        tab.setOnClosed(new EventHandler<Event>() {
                                            public void handle(Event t) {
                                                Wbs.openTabs.remove(chiave + "GeneraFileOperazioniDAA.fxml");
                                            }
                                        });
                                        fXMLLoader = new FXMLLoader(getClass().getResource("/belbezo/view/GeneraFileOperazioniDAA.fxml"));
                                        Parent root = fXMLLoader.load();
                                        tab.setContent(root);
                                        // The id differs from the file name, and nothing here
                                        // reads it. The key alone decides reuse.
                                        tab.setId("GeneraFileDRWEB");
                                        tabs.getTabs().add(tab);
                                        tabs.getSelectionModel().select(tab);
                                        Wbs.openTabs.put(chiave + "GeneraFileOperazioniDAA.fxml", tab);
                                    }
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);                                   
                                    break;
                                // These three cases load from /vin/view/ instead of /belbezo/view/
                                // and otherwise follow the same select-or-load sequence.
                                case "btn_stock":
                                    tab = new Tab("DICHIARAZIONI PREV. GIACENZE");
                                    tab.setClosable(true);
                                    if (Wbs.openTabs.containsKey(chiave + "DichiarazioniGiacenza.fxml")) {
                                        tabs.getSelectionModel().select(Wbs.openTabs.get(chiave + "DichiarazioniGiacenza.fxml"));
                                    } else {
                                        tab.setOnClosed(new EventHandler<Event>() {
                                            public void handle(Event t) {
                                                Wbs.openTabs.remove(chiave + "DichiarazioniGiacenza.fxml");
                                            }
                                        });
                                        fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/DichiarazioniGiacenza.fxml"));
                                        Parent root = fXMLLoader.load();
                                        tab.setContent(root);
                                        tab.setId("DichiarazioniGiacenza");
                                        tabs.getTabs().add(tab);
                                        tabs.getSelectionModel().select(tab);
                                        Wbs.openTabs.put(chiave + "DichiarazioniGiacenza.fxml", tab);
                                    }
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                    break;
                                case "btn_importArchive":
                                    tab = new Tab("IMPORT DOCUMENTI MEXAL");
                                    tab.setClosable(true);
                                    if (Wbs.openTabs.containsKey(chiave + "ImportDocMexal.fxml")) {
                                        tabs.getSelectionModel().select(Wbs.openTabs.get(chiave + "ImportDocMexal.fxml"));
                                    } else {
                                        tab.setOnClosed(new EventHandler<Event>() {
                                            public void handle(Event t) {
                                                Wbs.openTabs.remove(chiave + "ImportDocMexal.fxml");
                                            }
                                        });
                                        fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/ImportDocMexal.fxml"));
                                        Parent root = fXMLLoader.load();
                                        tab.setContent(root);
                                        tab.setId("ImportDocMexal");
                                        tabs.getTabs().add(tab);
                                        tabs.getSelectionModel().select(tab);
                                        Wbs.openTabs.put(chiave + "ImportDocMexal.fxml", tab);
                                    }
                                    box_vis.setVisible(false);
                                    box_vis.setManaged(false);
                                    box_vis2.setVisible(false);
                                    box_vis2.setManaged(false);
                                    break;
                                case "btn_filevasche":
                                    tab = new Tab("GESTIONE INVII VASI VINARI");
                                    tab.setClosable(true);
                                    if (Wbs.openTabs.containsKey(chiave + "GenerazioneFileVasche.fxml")) {
                                        tabs.getSelectionModel().select(Wbs.openTabs.get(chiave + "GenerazioneFileVasche.fxml"));
                                    } else {
                                        tab.setOnClosed(new EventHandler<Event>() {
                                            public void handle(Event t) {
                                                Wbs.openTabs.remove(chiave + "GenerazioneFileVasche.fxml");
                                            }
                                        });
                                        fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/GenerazioneFileVasche.fxml"));
                                        Parent root = fXMLLoader.load();
                                        tab.setContent(root);
                                        tab.setId("GenerazioneFileVasche");
                                        tabs.getTabs().add(tab);
                                        tabs.getSelectionModel().select(tab);
                                        Wbs.openTabs.put(chiave + "GenerazioneFileVasche.fxml", tab);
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
                            // JSON, URI and I/O failures from any case are logged. The menu-hiding
                            // lines after the failing call in that case are skipped.
                            Logger.getLogger(NavigatorBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
            }
            btn_anagrafiche.setTooltip(new Tooltip("Anagrafiche"));
            btn_filedaa.setTooltip(new Tooltip("Generazione File Operazioni"));
            btn_dogane.setTooltip(new Tooltip("www.adm.gov.it/portale/dogane"));
            btn_info.setTooltip(new Tooltip("Info"));
            btn_manuale.setTooltip(new Tooltip("Manuale"));
            btn_mexal.setTooltip(new Tooltip("WebDesk Mexal"));
            btn_operazioni.setTooltip(new Tooltip("Operazioni"));
            btn_stampe.setTooltip(new Tooltip("Stampe"));
            btn_supremo.setTooltip(new Tooltip("TeleAssistenza"));
            btn_ricercainvii.setTooltip(new Tooltip("Gestione invii Belbezo"));
            btn_storico.setTooltip(new Tooltip("Storico invii"));
        } catch (Exception ex) {
            Logger.getLogger(NavigatorBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when the server finds at least one gen_modulinv row with this code linked to a
     * gen_utenti row whose username is GLOBAL_UTENTE. An error reply or an empty result gives
     * false.
     */
    private boolean visualizzaOper(String codice) throws JSONException {
        boolean ret = false;
        java.util.List<String> tipoSQL = new ArrayList<>();
        java.util.List<String> strSQL = new ArrayList<>();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        java.util.List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT codice FROM gen_modulinv AS a LEFT JOIN gen_utenti AS b ON a.id_genutente=b.id WHERE b.username='" + FXMLDocumentController.GLOBAL_UTENTE + "' AND a.codice='" + codice + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        // One 0 entry goes into lenghtBidimensionalArray, which is passed to the request builder.
        // The btn_mexal queries pass null in that position instead.
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                ret = true;
            }
        }
        return ret;
    }

    @FXML
    private void onActionManuale(ActionEvent event) throws IOException {

    }

    /**
     * Starts an executable at a fixed path on drive c:, with util.getPathSO between the folder
     * names. With "\" as separator the command is c:\wbsclient\client\Teleassistenza.exe.
     * Runtime.exec returns without waiting for the process, and if the file is missing the
     * IOException propagates to the caller.
     */
    @FXML
    private void onActionSupremo(ActionEvent event) throws IOException {
        String br = util.getPathSO();        
        Runtime.getRuntime().exec("c:" + br +"wbsclient" +br +"client"+br+"Teleassistenza.exe");
    }

    /**
     * Returns the fixed list of electronic document operations shown in the Operazioni menu. The
     * codes double as FXML file names under /belbezo/view/operazioni/, and list order is display
     * order. No server query is made despite the prepared lists.
     */
    private java.util.List<ColumnTableCodiceDescrizione> getNameOperazioni() throws JSONException {
        java.util.List<ColumnTableCodiceDescrizione> list = new ArrayList<>();
        java.util.List<String> tipoSQL = new ArrayList<>();
        java.util.List<String> strSQL = new ArrayList<>();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        java.util.List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // Descriptions keep their trailing spaces and are shown as written on the menu buttons and
        // as tab titles. Only the code is trimmed on click.
        list.add(new ColumnTableCodiceDescrizione(0, "ie815", "DAA ELETTRONICO "));
        list.add(new ColumnTableCodiceDescrizione(0, "ie818", "RAPPORTO DI RICEZIONE / ESPORTAZIONE "));
        list.add(new ColumnTableCodiceDescrizione(0, "ie813", "CAMBIO DESTINAZIONE DAA ELETTRONICO  "));
        list.add(new ColumnTableCodiceDescrizione(0, "ie810", "ANNULLAMENTO DAA ELETTRONICO "));
        list.add(new ColumnTableCodiceDescrizione(0, "ie819", "RIGETTO DAA ELETTRONICO "));
        return list;
    }

    String tipoInvio = "";
    String tipooperazione = "";

}
