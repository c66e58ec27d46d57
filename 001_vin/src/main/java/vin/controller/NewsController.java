package vin.controller;

import com.jfoenix.controls.JFXMasonryPane;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ScrollPane;

import vin.update.ServiceNews;

/**
 * HOME tab (/vin/view/news.fxml): ServiceNews fills the scroller with a new masonry pane of news
 * cards on every refresh; FXMLDocumentController stops srv when the program closes.
 */
public class NewsController implements Initializable {

    @FXML
    public ScrollPane scroller;

    public JFXMasonryPane masonery;

    ServiceNews srv;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // One service per load of news.fxml; it is kept in srv so that FXMLDocumentController can
        // stop it when the program closes.
        srv = new ServiceNews();
        srv.startThread(this);
    }
}
