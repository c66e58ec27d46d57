package vin.controller;

import admin.Admin_utentiController;
import classi.sianwbs.DettaglioProdottoConfronto;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import vin.Class.ColumnTableGeneraFileDRWEB;
import vin.Class.WorkIndicatorDialog;

/**
 * JavaFX controller for the DRWEB file screen: for the selected operation it asks for a send mode
 * (TEST or REALE) and a product code, runs a background comparison for that pair, then shows the
 * resulting product details in a dialog table.
 */
public class GeneraFileDRWEBController implements Initializable {
    JFXDialogLayout dialogLayout = new JFXDialogLayout();

    /**
     * This field initializer runs before FXML injection, so stack_file is still null here; the
     * dialogs actually shown are all built locally with the injected stack_file.
     */
    JFXDialog dialog = new JFXDialog(this.stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);
    
    ComboBox<String> edit;
    
    ComboBox<String> edit2;
    
    String tipoInvio = "";
    
    WorkIndicatorDialog wd = null;
    
    
    @FXML
    void btnControllaOperazione(ActionEvent event) {
        // Nothing happens when no row is selected; every dialog below depends on the selected
        // operation.
        ColumnTableGeneraFileDRWEB dt = table.getSelectionModel().getSelectedItem();
        if (dt != null) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("TEST - REALE"));

            edit = new ComboBox<>();
            edit2 = new ComboBox<>();

            edit.getItems().add("TEST");
            edit.getItems().add("REALE");
            edit.getSelectionModel().select(0);
            
            
            //INSERISCO I PRODOTTI NELLA COMBO
            
            List<String> prods = this.getProdottiOperazione(dt.getColumn_id()+"");
            for(int i=0;i<prods.size();i++){
                edit2.getItems().add(prods.get(i));
            }
            // Selecting index 0 on an empty list selects nothing, which is the null case noted in
            // the OK handler.
            edit2.getSelectionModel().select(0);
            
            edit.setCursor(Cursor.HAND);
            HBox lolo2 = new HBox();
            lolo2.getChildren().add(edit);
            lolo2.setSpacing(5);
            lolo2.setAlignment(Pos.CENTER_LEFT);

            edit2.setCursor(Cursor.HAND);
            HBox lolo22 = new HBox();
            lolo22.getChildren().add(edit2);
            lolo22.setSpacing(5);
            lolo22.setAlignment(Pos.CENTER_LEFT);

            ScrollPane panes = new ScrollPane();
            AnchorPane.setBottomAnchor(panes, 0.0);
            AnchorPane.setLeftAnchor(panes, 0.0);
            AnchorPane.setRightAnchor(panes, 0.0);
            AnchorPane.setTopAnchor(panes, 0.0);

            VBox setter = new VBox();
            setter.setSpacing(5);
            AnchorPane.setBottomAnchor(setter, 0.0);
            AnchorPane.setLeftAnchor(setter, 0.0);
            AnchorPane.setRightAnchor(setter, 0.0);
            AnchorPane.setTopAnchor(setter, 0.0);

            setter.getChildren().addAll(lolo2, lolo22);

            panes.setContent(setter);

            dialogLayout.setBody(panes);
            // This local dialog hides the field of the same name; the OK and ANNULLA handlers
            // close this one.
            JFXDialog dialog = new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

            JFXButton btn = new JFXButton("OK");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        
                        // Both selections are copied into fields here because the background task
                        // and the completion callback read codice_prodotto and tipoInvio later,
                        // after this handler has returned.
                        tipoInvio = edit.getSelectionModel().getSelectedItem().trim();
                        // If the operation has no products, edit2 has nothing selected and
                        // getSelectedItem() returns null, so trim() throws; the catch below only
                        // logs it and no task is started.
                        codice_prodotto = edit2.getSelectionModel().getSelectedItem().trim();
                        
                        // A new indicator is created for every confirmed request; the completion
                        // callback reads wd and then clears it, so wd is only meant to refer to
                        // the run in progress.
                        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
                        wd.addTaskEndNotification(result -> {
                            try {
                                // A non-empty labelWord is treated as an error message and only
                                // printed; an empty one counts as success and shows the toast. In
                                // both cases the result dialog is still built and shown.
                                if (!wd.labelWord.equals("")) {
                                    System.out.println(wd.labelWord);
                                } else {
                                    FXMLDocumentController.toast.startToast("Operazioni inviate con successo", "SUCCESSO", "SUCCESSO");
                                }

                                JFXDialogLayout dialogLayout = new JFXDialogLayout();
                                dialogLayout.setHeading(new Text(""));

                                dialogLayout.setBody(new Text(""));
                                JFXDialog dialog = new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);
                                dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
                                JFXButton btn = new JFXButton("CHIUDI");

                                btn.setOnAction(new EventHandler<ActionEvent>() {
                                    @Override
                                    public void handle(ActionEvent event) {
                                        try {
                                            dialog.close();
                                        } catch (Exception ex) {
                                            Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }

                                });
                                btn.setPadding(new Insets(5, 5, 5, 5));
                                btn.setStyle("-fx-background-color: #DD4B39;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

                                HBox lolo = new HBox();
                                lolo.getChildren().add(btn);
                                lolo.setSpacing(5);
                                dialogLayout.setActions(lolo);

                                ScrollPane panes = new ScrollPane();
                                AnchorPane.setBottomAnchor(panes, 0.0);
                                AnchorPane.setLeftAnchor(panes, 0.0);
                                AnchorPane.setRightAnchor(panes, 0.0);
                                AnchorPane.setTopAnchor(panes, 0.0);

                                VBox setter = new VBox();
                                setter.setSpacing(5);
                                AnchorPane.setBottomAnchor(setter, 0.0);
                                AnchorPane.setLeftAnchor(setter, 0.0);
                                AnchorPane.setRightAnchor(setter, 0.0);
                                AnchorPane.setTopAnchor(setter, 0.0);

                                Label lbl_soggetti = new Label();
                                // The heading echoes the product and mode captured at confirmation
                                // time, e.g. "Prodotto - X (TEST)".
                                lbl_soggetti.setText("Prodotto - " + codice_prodotto + " (" + tipoInvio + ")");
                                lbl_soggetti.setFont(Font.font(16));

                                setter.getChildren().add(lbl_soggetti);
                                // Each column's id and its PropertyValueFactory key are the same
                                // string, and the key must match a getter or property on
                                // DettaglioProdottoConfronto (e.g. "codice_sian" needs
                                // getCodice_sian or codice_sianProperty). A name that does not
                                // match gives empty cells rather than an error.
                                TableView<DettaglioProdottoConfronto> table_soggetti = new TableView();
                                TableColumn<DettaglioProdottoConfronto, String> column_codiceS = new TableColumn<>("CODICE");
                                TableColumn<DettaglioProdottoConfronto, String> column_categoriaS = new TableColumn<>("CATEGORIA");
                                TableColumn<DettaglioProdottoConfronto, String> column_attocertS = new TableColumn<>("ATTO CERT.");
                                TableColumn<DettaglioProdottoConfronto, String> column_classificazione = new TableColumn<>("CLASSIFICAZIONE");
                                TableColumn<DettaglioProdottoConfronto, String> column_dopigpS = new TableColumn<>("COD.DOPIGP");
                                TableColumn<DettaglioProdottoConfronto, String> column_annataS = new TableColumn<>("ANNATA");
                                TableColumn<DettaglioProdottoConfronto, String> column_annata_percS = new TableColumn<>("ANNATA PERC.");
                                TableColumn<DettaglioProdottoConfronto, String> column_biologicoS = new TableColumn<>("BIOLOGICO");
                                TableColumn<DettaglioProdottoConfronto, String> column_cod_ebacchusS = new TableColumn<>("COD.EBACCHUS");
                                TableColumn<DettaglioProdottoConfronto, String> column_zonaViticolaS = new TableColumn<>("ZONA VITICOLA");
                                TableColumn<DettaglioProdottoConfronto, String> column_coloreS = new TableColumn<>("COLORE");
                                TableColumn<DettaglioProdottoConfronto, String> column_partitaS = new TableColumn<>("PARTITA");
                                TableColumn<DettaglioProdottoConfronto, String> column_sottozonaS = new TableColumn<>("SOTTO ZONA");
                                TableColumn<DettaglioProdottoConfronto, String> column_statoFisicoS = new TableColumn<>("STATO FISICO");
                                TableColumn<DettaglioProdottoConfronto, String> column_codVignaS = new TableColumn<>("COD.VIGNA");
                                TableColumn<DettaglioProdottoConfronto, String> column_dataCertS = new TableColumn<>("DATA CERT.");
                                TableColumn<DettaglioProdottoConfronto, String> column_numCertS = new TableColumn<>("NUM CERT.");
                                TableColumn<DettaglioProdottoConfronto, String> column_origineUveS = new TableColumn<>("ORIGINE UVE");
                                TableColumn<DettaglioProdottoConfronto, String> column_provenienzaS = new TableColumn<>("PROVENIENZA");
                                TableColumn<DettaglioProdottoConfronto, String> column_altreVarietaS = new TableColumn<>("ALTRE VARIETA");
                                TableColumn<DettaglioProdottoConfronto, String> column_menzioniS = new TableColumn<>("MENZIONI");
                                TableColumn<DettaglioProdottoConfronto, String> column_praticheEnologicheS = new TableColumn<>("PRATICHE ENOLOGICHE");
                                TableColumn<DettaglioProdottoConfronto, String> column_paeseProvenienzaS = new TableColumn<>("PAESE PROVENIENZA");
                                TableColumn<DettaglioProdottoConfronto, String> column_massavolS = new TableColumn<>("MASSA VOL.");
                                TableColumn<DettaglioProdottoConfronto, String> column_codVarietaS = new TableColumn<>("COD.VARIETA");
                                TableColumn<DettaglioProdottoConfronto, String> column_percVarieta = new TableColumn<>("PERC.VARIETA");
                                TableColumn<DettaglioProdottoConfronto, String> column_qta = new TableColumn<>("QTA");

                                column_codiceS.setId("codice_sian");
                                column_codiceS.setMinWidth(150);
                                column_codiceS.setCellValueFactory(
                                        new PropertyValueFactory<>("codice_sian")
                                );

                                column_categoriaS.setId("categoria");
                                column_categoriaS.setMinWidth(150);
                                column_categoriaS.setCellValueFactory(
                                        new PropertyValueFactory<>("categoria")
                                );

                                column_attocertS.setId("attoCert");
                                column_attocertS.setMinWidth(150);
                                column_attocertS.setCellValueFactory(
                                        new PropertyValueFactory<>("attoCert")
                                );

                                column_classificazione.setId("classificazione");
                                column_classificazione.setMinWidth(150);
                                column_classificazione.setCellValueFactory(
                                        new PropertyValueFactory<>("classificazione")
                                );

                                column_dopigpS.setId("codDopIGP");
                                column_dopigpS.setMinWidth(150);
                                column_dopigpS.setCellValueFactory(
                                        new PropertyValueFactory<>("codDopIGP")
                                );

                                column_annataS.setId("annata");
                                column_annataS.setMinWidth(150);
                                column_annataS.setCellValueFactory(
                                        new PropertyValueFactory<>("annata")
                                );

                                column_annata_percS.setId("perc_annata");
                                column_annata_percS.setMinWidth(150);
                                column_annata_percS.setCellValueFactory(
                                        new PropertyValueFactory<>("perc_annata")
                                );

                                column_biologicoS.setId("biologico");
                                column_biologicoS.setMinWidth(150);
                                column_biologicoS.setCellValueFactory(
                                        new PropertyValueFactory<>("biologico")
                                );

                                column_cod_ebacchusS.setId("codEbacchus");
                                column_cod_ebacchusS.setMinWidth(150);
                                column_cod_ebacchusS.setCellValueFactory(
                                        new PropertyValueFactory<>("codEbacchus")
                                );

                                column_zonaViticolaS.setId("codZonaViticola");
                                column_zonaViticolaS.setMinWidth(150);
                                column_zonaViticolaS.setCellValueFactory(
                                        new PropertyValueFactory<>("codZonaViticola")
                                );

                                column_coloreS.setId("cod_colore");
                                column_coloreS.setMinWidth(150);
                                column_coloreS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_colore")
                                );

                                column_partitaS.setId("cod_partita");
                                column_partitaS.setMinWidth(150);
                                column_partitaS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_partita")
                                );

                                column_sottozonaS.setId("cod_sottoZona");
                                column_sottozonaS.setMinWidth(150);
                                column_sottozonaS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_sottoZona")
                                );

                                column_statoFisicoS.setId("cod_statofisico");
                                column_statoFisicoS.setMinWidth(150);
                                column_statoFisicoS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_statofisico")
                                );

                                column_codVignaS.setId("cod_vigna");
                                column_codVignaS.setMinWidth(150);
                                column_codVignaS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_vigna")
                                );

                                column_dataCertS.setId("data_cert");
                                column_dataCertS.setMinWidth(150);
                                column_dataCertS.setCellValueFactory(
                                        new PropertyValueFactory<>("data_cert")
                                );

                                column_numCertS.setId("num_cert");
                                column_numCertS.setMinWidth(150);
                                column_numCertS.setCellValueFactory(
                                        new PropertyValueFactory<>("num_cert")
                                );

                                column_origineUveS.setId("origineUve");
                                column_origineUveS.setMinWidth(150);
                                column_origineUveS.setCellValueFactory(
                                        new PropertyValueFactory<>("origineUve")
                                );

                                column_provenienzaS.setId("provenienza");
                                column_provenienzaS.setMinWidth(150);
                                column_provenienzaS.setCellValueFactory(
                                        new PropertyValueFactory<>("provenienza")
                                );

                                column_altreVarietaS.setId("altre_varieta");
                                column_altreVarietaS.setMinWidth(150);
                                column_altreVarietaS.setCellValueFactory(
                                        new PropertyValueFactory<>("altre_varieta")
                                );

                                column_menzioniS.setId("menzioni");
                                column_menzioniS.setMinWidth(150);
                                column_menzioniS.setCellValueFactory(
                                        new PropertyValueFactory<>("menzioni")
                                );

                                column_praticheEnologicheS.setId("pratiche_enologiche");
                                column_praticheEnologicheS.setMinWidth(150);
                                column_praticheEnologicheS.setCellValueFactory(
                                        new PropertyValueFactory<>("pratiche_enologiche")
                                );

                                column_paeseProvenienzaS.setId("paesi_provenienza");
                                column_paeseProvenienzaS.setMinWidth(150);
                                column_paeseProvenienzaS.setCellValueFactory(
                                        new PropertyValueFactory<>("paesi_provenienza")
                                );

                                column_codVarietaS.setId("cod_varieta");
                                column_codVarietaS.setMinWidth(150);
                                column_codVarietaS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_varieta")
                                );

                                column_massavolS.setId("massa_vol");
                                column_massavolS.setMinWidth(150);
                                column_massavolS.setCellValueFactory(
                                        new PropertyValueFactory<>("massa_vol")
                                );

                                column_percVarieta.setId("perc_varieta");
                                column_percVarieta.setMinWidth(150);
                                column_percVarieta.setCellValueFactory(
                                        new PropertyValueFactory<>("perc_varieta")
                                );

                                column_qta.setId("qta");
                                column_qta.setMinWidth(150);
                                column_qta.setCellValueFactory(
                                        new PropertyValueFactory<>("qta")
                                );

                                // This list sets the display order (code, quantity and vintage
                                // first), which is not the order the columns are declared in. A
                                // column declared but left out of this list is never shown.
                                table_soggetti.getColumns().addAll(column_codiceS, column_qta, column_annataS, column_annata_percS, column_categoriaS, column_statoFisicoS, column_attocertS, column_biologicoS, column_classificazione, column_codVarietaS, column_percVarieta, column_codVignaS, column_cod_ebacchusS, column_coloreS, column_dataCertS, column_dopigpS, column_massavolS, column_menzioniS, column_numCertS, column_origineUveS, column_paeseProvenienzaS, column_partitaS, column_praticheEnologicheS, column_provenienzaS, column_sottozonaS, column_zonaViticolaS, column_altreVarietaS);
                                // With the constrained policy the table has no horizontal scroll;
                                // 27 columns with a minimum width of 150 each need at least 4050
                                // px, so columns are squeezed only down to that minimum.
                                table_soggetti.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

                                // listas is the list that the background task replaced, so the
                                // table shows whatever confrontaPerOperazioneProdotti put into it
                                // for this run.
                                table_soggetti.setItems(listas);
                                AnchorPane.setBottomAnchor(table_soggetti, 0.0);
                                AnchorPane.setLeftAnchor(table_soggetti, 0.0);
                                AnchorPane.setRightAnchor(table_soggetti, 0.0);
                                AnchorPane.setTopAnchor(table_soggetti, 0.0);

                                setter.getChildren().add(table_soggetti);

                                panes.setContent(setter);
                                dialogLayout.setBody(panes);
                                // The container is set again just before show(), so the dialog is
                                // attached to stack_file when it opens.
                                dialog.setDialogContainer(stack_file);
                                dialog.show();
                                // Clearing wd after the result is shown means a later request
                                // starts with no leftover indicator from this run.
                                wd = null;

                            } catch (Exception ex) {
                                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        });
                        // The first argument is passed through to the task as inputParam, which
                        // the task never reads. The return value 1 is a fixed value and does not
                        // reflect success.
                        wd.exec("123", inputParam -> {
                            try {
                                
                                // A fresh list is made before each comparison so that rows from an
                                // earlier run never show up in the new result table.
                                listas = FXCollections.observableArrayList();
                                // This runs off the JavaFX thread inside the work indicator; any
                                // exception here is only logged, and the completion callback still
                                // runs and shows whatever listas holds.
                                confrontaPerOperazioneProdotti(codice_prodotto,tipoInvio); 
                            } catch (Exception ex) {
                                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            return 1;
                        });
                        // The selection dialog is closed right after the task starts; it does not
                        // wait for the task to finish, and the result comes back in a new dialog.
                        dialog.close();
                    } catch (Exception ex) {
                        Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

            });

            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setCursor(Cursor.HAND);
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // ANNULLA only closes the dialog; tipoInvio and codice_prodotto keep the
                    // values from any earlier run.
                    dialog.close();
                }

            });

            btn.setPadding(new Insets(5, 5, 5, 5));
            btn2.setPadding(new Insets(5, 5, 5, 5));

            btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.setSpacing(5);

            dialogLayout.setActions(lolo);

            dialog.setDialogContainer(stack_file);
            dialog.show();
        }
    }
    
    @FXML 
    private StackPane stack_file;
    
    @FXML
    private TableView<ColumnTableGeneraFileDRWEB> table;
    
    /**
     * Holds the product chosen in the last confirmed request; the task and the result dialog both
     * read it.
     */
    String codice_prodotto="";
    
    /**
     * Shared between the background task, which fills it, and the result table, which displays it.
     */
    ObservableList<DettaglioProdottoConfronto> listas = FXCollections.observableArrayList();

}
