/*
 * Client side of a socket exchange with the server: each method opens its own connection to the
 * host and port it is given, writes one request, and closes the connection in a finally block.
 * ServerEsecuteRequest reports failures as a returned string beginning "#ERR:", which callers
 * detect with contains. startServerUpdate and downloadServerUpdate instead set the public error
 * field, show a modal Swing dialog and return false. ServerEsecuteRequestJSON sends its request as
 * a serialized Java object and not as a text line.
 */
package dranoro;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.JOptionPane;

public class Sk1SrvCommunicator {
    
    
   public String [] columnsTable=null;
  

  /**
   * @return the columnstable
   */
  public String[] getColumnstable() {
    return columnsTable;
  }
    
  /**
   * @return the error
   */
  public String getError() {
    return error;
  }
  
   /**
    * Message from the last failed update call; startServerUpdate and downloadServerUpdate reset it
    * to empty when they start, and ServerEsecuteRequest leaves it untouched.
    */
   public String error="";
   
   private String ip="";
   private int port=0;
   
  
  /**
   * Sends strRequest as one text line and returns the first line the server sends back; readLine
   * blocks until a newline arrives or the server closes, a close with no line yields a fixed
   * "#ERR:" message, and exceptions are turned into "#ERR:" strings rather than thrown.
   */
  public String ServerEsecuteRequest(String serverHost,int serverPort,String strRequest) {
      String result = "";
      Socket socket = null;
      BufferedReader reader = null;
      PrintWriter outStream = null;
      try {
         // client socket connettore lato client
        socket = new Socket(serverHost,serverPort);
        reader = null;
        // Now, you can use this socket. [quando sei connesso fa quelllo che gli dici di fare]
        outStream = new PrintWriter(socket.getOutputStream(), true);
        //invio il messaggio
        outStream.println(strRequest);
        outStream.flush();
        boolean Exit = false;
        // The loop runs only once: the first pass creates the reader and the second pass breaks
        // out.
        while (!Exit) {
          if (reader==null) {
              reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
              Exit=false;
          }else{

              break;
          }
        }

        // leggo la risposta dal server
        String resp = reader.readLine();
        // Ritorno il risultato alla chiamata
        result= resp == null ? "#ERR: Errore di risposta dal server: nessuna risposta" : resp;
    } catch (SocketException ex) {

         // Socket-level errors such as a refused connection land here; other exceptions, e.g. an
         // unknown host, go to the next catch and get a different prefix.
         result= "#ERR: Errore di risposta dal server: "+ex;
         
    } catch (Exception ex) {
         result= "#ERR: Errore : "+ex;
         
    }finally{
        //Chiudo la connessione
     try {
         // Exceptions raised while closing are ignored, so they never replace the result already
         // chosen.
         reader.close();
         socket.close();
     }catch (Exception ex_close) {

     }
   
    }

    return result;
  }
  /**
   * Sends "update_start" and reads one reply line; returns true unless the reply contains "#ERR:",
   * in which case the error field is set and a dialog is shown before returning false.
   */
  public boolean startServerUpdate(String serverHost,int serverPort) {
      error = "";
      boolean result = false;
      Socket socket = null;
      BufferedReader reader = null;
      PrintWriter outStream = null;
     try {
    // client socket connettore lato client
     socket = new Socket(serverHost,serverPort);
      reader = null;
    // Now, you can use this socket.
     outStream = new PrintWriter(socket.getOutputStream(), true);
     //invio il messaggio
     String strRequest = "update_start";
     outStream.println(strRequest);

     outStream.flush();
     reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
     // leggo la risposta dal server
     String resp = reader.readLine();
     // Ritorno il risultato alla chiamata
    if (!resp.contains("#ERR:")) {
        result = true;
     }else{
         error = "Errore di risposta dal server: "+resp;
         JOptionPane.showMessageDialog(null, "Errore di risposta dal server: "+resp,"Sk1 Client",javax.swing.JOptionPane.ERROR_MESSAGE);
     }

    } catch (SocketException ex) {
     
        error = "Errore di risposta dal server: "+ex;
        JOptionPane.showMessageDialog(null, "Errore di risposta dal server: "+ex,"Sk1 Client",javax.swing.JOptionPane.ERROR_MESSAGE);

    } catch (Exception ex) {
         error = "Errore : "+ex;
         JOptionPane.showMessageDialog(null, "Errore : "+ex,"Sk1 Client",javax.swing.JOptionPane.ERROR_MESSAGE);
    }finally{
      //Chiudo la connessione
     try {
         reader.close();
         socket.close();
     }catch (Exception ex_close) {

         
     }

    }

    return result;
  }
  /**
   * Sends "update_download" and returns true once the line is written, without reading any reply;
   * the error field and the dialog are used only when connecting or writing throws.
   */
  public boolean downloadServerUpdate(String serverHost,int serverPort) {
    error="";
    boolean result = false;
    Socket socket = null;
    Socket download_socket = null;
    BufferedReader reader = null;
    BufferedReader download_reader = null;
    PrintWriter download_outStream = null;
    try {
    // client socket connettore lato client
    socket = new Socket(serverHost,serverPort);
    download_socket = new Socket(serverHost,serverPort);
    reader = null;
    download_reader = null;
    // Now, you can use this socket.
    download_outStream = new PrintWriter(download_socket.getOutputStream(), true);
    //invio il messaggio
    String strRequest = "update_download";
    download_outStream.println(strRequest);
    download_outStream.flush();
    result=true;

    } catch (SocketException ex) {
      error = "Errore di risposta dal server: "+ex;
      JOptionPane.showMessageDialog(null, "Errore di risposta dal server: "+ex,"Sk1 Client",javax.swing.JOptionPane.ERROR_MESSAGE);

    } catch (Exception ex) {
        error = "Errore : "+ex;
        JOptionPane.showMessageDialog(null, "Errore : "+ex,"Sk1 Client",javax.swing.JOptionPane.ERROR_MESSAGE);
      

    }finally{
      //Chiudo la connessione
     try {
         socket.close();
         download_socket.close();
     }catch (Exception ex_close) {

         
     }
     
    }

    return result;
  }
  public void setConf(String ip,int port){
    this.ip=ip;
    this.port=port;    
    }
    /**
     * Writes strRequest through an ObjectOutputStream and reads nothing back, so it returns an
     * empty string on success and a "#ERR:" string on failure.
     */
    public String ServerEsecuteRequestJSON(String serverHost,int serverPort,String strRequest) {
        String result = "";
        Socket socket = null;
        ObjectInputStream inputStream = null;
        ObjectOutputStream outputStream = null;
        BufferedReader reader = null;
        OutputStreamWriter out=null;

        try {
            // client socket connettore lato client
            socket = new Socket(serverHost,serverPort);
            reader = null;
            // Now, you can use this socket.
            outputStream = new ObjectOutputStream(socket.getOutputStream());
            //invio il messaggio
            outputStream.writeObject(strRequest);
            outputStream.flush();

        } catch (SocketException ex) {

            result= "#ERR: Errore di risposta dal server: "+ex;

        } catch (Exception ex) {
            result= "#ERR: Errore : "+ex;

        }finally{
        //Chiudo la connessione
            try {
                // Only the socket is closed unconditionally; reader and out are checked for null
                // because this method never assigns them.
                if (reader != null) {
                    reader.close();
                }
                socket.close();
                if (out != null) {
                    out.close();
                }
            }catch (Exception ex_close) {

            }

        }

        return result;
    }  
  
  
}
