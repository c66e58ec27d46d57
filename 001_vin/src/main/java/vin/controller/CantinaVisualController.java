/*
 * Starts CantinaVisual's background thread when the view loads and hands it this controller, so
 * the thread can reach the public masonry pane and scroll pane injected from FXML.
 */
package vin.controller;

import com.jfoenix.controls.JFXMasonryPane;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;

import vin.update.CantinaVisual;

public class CantinaVisualController implements Initializable {

    @FXML
    public JFXMasonryPane masonery;
    ObservableList<Node> nodert = FXCollections.observableArrayList();
    Thread th;
    @FXML
    public ScrollPane scroller;
    public CantinaVisual srv = new CantinaVisual();

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        srv.startThread(this);

    }

}
