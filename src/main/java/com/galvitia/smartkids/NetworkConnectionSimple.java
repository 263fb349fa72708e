/*
 * Sends one form-encoded HTTP POST at a time to a fixed URL on a background thread and hands the
 * reply to a caller that polls for it. setParams or setParams1 waits until no request is in
 * flight, opens the connection through connectUrl and starts a new runner thread. That thread
 * writes the body and reads an HTTP 200 reply into myData as one UTF-8 string, or sets error.
 * getResponse spins until myData fills, error is set, or another thread's checkTimeOut clears
 * retrieving, then splits the reply on '|' and checks its first field. Each thread compares itself
 * with runner to learn whether it is still current, and the connecting flag keeps a new request
 * from starting while one is running.
 */
package com.galvitia.smartkids;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class NetworkConnectionSimple implements Runnable {


        /**
         * Target of every request; closeConnection and cancelConnection re-initialize with this
         * same URL.
         */
        URL url;
    
        /**
         * The thread whose download is current; run compares itself with this at each step and
         * returns quietly once null or a newer thread has replaced it.
         */
        Thread runner; // Runner
        boolean stop = false;
        /**
         * Opened by connectUrl and picked up by the next runner, which keeps its own reference and
         * disconnects it when done; closeConnection disconnects it through this field.
         */
        HttpURLConnection conn = null;
        // IO streams
    	OutputStream outStream = null;
        InputStream inStream = null;
    
        // Parameters and returns
        String params = "";

        String connStatus = ""; // Status of connection
    
        /**
         * Outcome of the last getResponse wait, as one of the fixed messages set there.
         */
        String dataStatus = "";
    
        Thread mythread = Thread.currentThread();
        
        /**
         * True while a request is being set up or downloaded; setParams and setParams1 sleep while
         * it is set.
         */
        volatile boolean connecting = false;
        /**
         * True while getResponse waits; checkTimeOut counts only then, and clearing it from
         * another thread ends the wait.
         */
        volatile boolean retrieving = false;
        /**
         * Counts checkTimeOut calls during one wait; getResponse resets it on entry and after
         * unexpected data.
         */
        int timeout = 0;
        /**
         * Whole decoded reply bodies appended by run; getResponse reads element 0 and then empties
         * the vector.
         */
        Vector myData = new Vector();
        
        /**
         * Set false by getResponse when a wait ends on error; nothing in this class sets it back.
         */
        public boolean GPRSAVAILABLE = true; 
        /**
         * Volatile because getResponse polls it while another thread sets it; connectUrl clears it
         * for each new request.
         */
        public volatile boolean error = false;
        /**
         * Set when a reply is empty or its first field does not match the expected value.
         */
        public boolean dataerror = false;
        /**
         * Initialise the connection with URL
         *
         * @param Eurl
         */
        public void initialize(String Eurl) {
            // A malformed address leaves url unchanged and only prints the stack trace.
            try {
                url = new URL(Eurl);
            } catch (Exception t) {
                t.printStackTrace();
            }
        }
        
        public void initialize(URL Eurl) {
            url = Eurl;
        }
    
        /**
         * get the Connection Status
         * @return string of connection status.
         */
        public String getConnStatus() {
            return connStatus;
        }
    
        public void closeConnection() {
            try {
            	// Nulling runner is what makes the running thread give up at its next check; stop
            	// is set only while this method runs and is false again at its end.
            	stop = true;
                if (runner != null) {
                    runner = null;
                }
                if (inStream != null) {
					inStream.close();
					inStream = null;
				}
				if (outStream != null) {
					outStream.close();
					outStream = null;
				}
				if ( conn != null ) {
					conn.disconnect();
					conn = null;
				}
                connecting = false;
            } catch (Exception e) {
            }
            this.stop = false;
            this.initialize(url);
        }
        
        /**
         * Called repeatedly from another thread while getResponse waits; each call during a wait
         * adds one, and the 721st call clears retrieving, ending the wait, and returns true.
         * Outside a wait it counts nothing and returns false.
         */
        public boolean checkTimeOut(){
        	if(retrieving){
        		this.timeout++;
        		if(this.timeout > 720){
        			retrieving = false;
        			timeout = 0;
        			return true;
        		}
        	}
    		return false;
    	}
       
       
        /**
         * Blocks the caller, polling without sleeping, until a reply, an error or a timeout. It
         * returns the split fields only when the first equals SR, otherwise null. Example: with SR
         * "OK", the reply "OK|5|x|" returns ["OK","5","x"], while "NO|5|" returns null and sets
         * dataerror.
         */
        public Vector getResponse(String SR){
        	Vector vec;
        	System.out.println("ERROR IN:"+error);
    		// Resetting here makes checkTimeOut measure from the start of this wait.
    		timeout = 0;
    		retrieving = true;
        	
        	// Busy-wait until the download thread delivers data or fails
        	while ((retrieving) && (!error)){
			    	if ( ( myData != null ) && (( myData.size()) > 0 )) {
			    		System.out.println("String:" + SR + "    Conn:" + myData.elementAt(0).toString());                        
			                        String temp = myData.elementAt(0).toString();
			                        // A reply of no bytes decodes to an empty string and is
			                        // treated as an error rather than parsed.
			                        if ( (temp == null) || temp.equals("") )
			                        {
							dataStatus = "Error: Data is empty";
							dataerror=true;
							myData.removeAllElements();
							retrieving = false;
						}
			    		else {
                                                vec = justFilter(temp);
                                                myData.removeAllElements();        
                                                
			    			// The first field of the reply must echo SR. Any other value, or a reply with
			    			// no separator, counts as unexpected data and ends the wait.
			    			if ( vec.size() > 0 && SR.equals(vec.elementAt(0).toString()) ){
			    				retrieving = false;
			    				return vec;
			    			}
				
				    		dataStatus = "Error: Unexpected Data";
				    		dataerror = true;
				    		timeout = 0;
				    		retrieving = false;
			    		}
			    	}
		}
		
		// With no error, the wait ended by timeout or on a rejected reply; an error instead marks
		// the network unavailable.
		if(error){
			GPRSAVAILABLE = false;
			retrieving = false;
			dataStatus = "Error!";
		}
		else {
			dataStatus = "Waiting Data";
		}
		return null;
       	}
        
	 // Splits the data on '|'; text after the last separator is dropped
	 private Vector justFilter(String data) {
		// Example: "A|B|C" gives ["A","B"], "A||" gives ["A",""], and text without any '|' gives
		// an empty vector, which getResponse rejects.
		Vector  tempV = new Vector();
        	
        int len = data.length();
        String temp = "";
    			
        for ( int x = 0 ; x < len ; x++ ) {
                if ( data.charAt(x) == '|' ) {
                        tempV.addElement(temp);
                        temp = "";
        	}
        	else {
        		temp += data.charAt(x);
        	}
        	
        }
        return tempV;
	}
		
        /**
         * Cancel the connection.
         */
        public void cancelConnection() {
            // Only abandons the running thread; that thread still closes its connection and
            // streams in its own finally. Clearing connecting lets the next setParams start at
            // once.
            runner = null;
            connStatus = "Connection Cancel.";
	    connecting = false;
            initialize(url);
        }
    
        /**
         * Open a connection to the URL.
         */
        public void connectUrl() {
         System.out.println(url);
         connStatus = "Open URL";
            
            // Cleared for every new request so an earlier failure does not end the next
            // getResponse wait.
            error = false;
            try {
            	// A null url or a non-HTTP URL throws here and lands in the catch blocks below,
            	// setting error.
            	conn = (HttpURLConnection) url.openConnection();
            	conn.setRequestMethod("POST");
            	conn.setDoOutput(true);
            	conn.setDoInput(true);
            	conn.setRequestProperty("IF-Modified-Since", "20 Nov 2001 16:33:19 GMT");
            	conn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            	conn.setRequestProperty("Content-Language", "en-US");
            	conn.setRequestProperty("Accept","*/*");
            	conn.setRequestProperty("Accept-Charset", "utf-8");
            	// The form content type matches the "data=" body that setParams builds.
            	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } catch (IOException e) {
            	connStatus = "Connection error.\nPlease try again";
            	error = true;
            } catch (Exception e) {
            	connStatus = "Connection error.\nPlease try again";
            	error = true;
            }
            
            connStatus = "Finish Open";
        }
    
        /**
         * Set the parameters when querying, and start downloading
         *
         * @param params
         *            parameters
         */
        public void setParams(String params) {
         // Sends params as the single form field data; an empty argument sends nothing and starts
         // no thread, and a null one throws at the equals check.
         System.out.println(params);
            connStatus = "Param Setting";
            this.params = "data=" + params;

            if (!params.equals("") ) {
            	// Waits in five-second steps, with no upper limit, until the previous thread,
            	// closeConnection or cancelConnection clears connecting.
            	while ( connecting ) {
       				try {
						Thread.sleep(5000);
					} catch (Exception e) {}
       			}
	       			connecting = true;
               	connectUrl();
            	// Replacing runner makes any older thread still running see that it is no longer
            	// current and return.
            	runner = null;
                inStream = null;
                outStream = null;
                runner = new Thread(this);
                runner.start();
                connStatus = "Conn Start";
            }
        }
        
        
        /**
         * Same flow as setParams, but params is sent as the whole body with no "data=" prefix.
         */
        public void setParams1(String params) {
            System.out.println(params);
               connStatus = "Param Setting";
               this.params = params;

               if (!params.equals("") ) {
               	while ( connecting ) {
          				try {
   							Thread.sleep(5000);
   						} catch (Exception e) {}
          			}
   	       			connecting = true;
                  	connectUrl();
               	runner = null;
                   inStream = null;
                   outStream = null;
                   runner = new Thread(this);
                   runner.start();
                   connStatus = "Conn Start";
               }
           }
        
        /**
         * Thread for sending the parameters and retrieving data from the server.
         */
        public void run() {
            // Writes the body, checks the status, then reads the reply; the inner finally closes
            // this request's connection and streams whatever the outcome.
            try {
            // Thread for downloading
            Thread thisThread = Thread.currentThread();
            // The connection and streams are this request's own, so an abandoned thread never
            // touches those of a newer request.
            HttpURLConnection conn = this.conn;
            InputStream inStream = null;
            OutputStream outStream = null;
                connecting = true;
                
                try {
                        // Each of these checks lets closeConnection or cancelConnection abandon
                        // this thread by nulling runner or setting stop. A thread that is no
                        // longer runner returns without touching myData, and clears connecting
                        // only while no newer request has started.
                        if (thisThread != runner || stop) {
                        		if (runner == null) this.connecting = false;
                                return;
                        }
                                try {
                                outStream = conn.getOutputStream();
                                if (thisThread != runner || stop) {
                        		if (runner == null) this.connecting = false;
                                return;
                            }
                                
                                if (params != null) {
                            connStatus = "Sending";
                            
                            try {
                            	// getBytes uses the platform default charset, while the reply is
                            	// decoded as UTF-8.
                            	outStream.write(params.getBytes());
                            } catch(UnsupportedEncodingException ube) {
                                outStream.write(params.getBytes());
                            }
                            
                            connStatus = "Sent!";
                                }
                                } catch (IOException e) {
                	        // A failed write is only reported in connStatus; the code still goes
                	        // on to ask for the response code.
                	        connStatus = "No connection available. Try again.";
                } finally {
                        try {
                    if (outStream != null) {
                    	outStream.close();
                    }
                        } catch (IOException io) {
                        } finally {
                    outStream = null;
                        }
                }
                if (thisThread != runner || stop) {
                		if (runner == null) this.connecting = false;
                        return;
                }
                    connStatus = "Get Respond";
                    // Only status 200 is read; any other code, including a redirect or an empty
                    // 204 reply, ends as a connection error.
                    if (conn.getResponseCode()==200) {
                        connStatus = "Downloading. Please wait";
                        inStream = conn.getInputStream();
                        if (thisThread != runner || stop) {
                		if (runner == null) this.connecting = false;
                            return;
                        }
                        
                        // Start download
        			if (inStream != null) {
			   try {
					ByteArrayOutputStream data=new ByteArrayOutputStream();
				int ch;
					// The reply's bytes are decoded as UTF-8 once all have arrived.
					while( (ch=inStream.read())!=-1){
						data.write(ch);
						}
                        		connStatus = "Decrypting";
        				if ( (thisThread != runner) || stop ) {
							if (runner == null) this.connecting = false;
							return; 
                                                    }
                                        // Appending is the hand-off to getResponse, which is
                                        // polling myData on the caller's thread.
                                        myData.addElement(data.toString("UTF-8"));
        				System.out.println(data.toString("UTF-8"));
			   }
                        catch ( Exception e ) {
                            connStatus = "Out of memory. Close the application and try again.";
							// Only the current thread sets error, so a stale thread cannot fail a
							// newer request.
							if (thisThread == runner) error = true;
						}
                                        } else { 
                                            connStatus = "Server connection error. Please try again."; 
                                            if (thisThread == runner) error = true;
                        		}
                        } else {
            	connStatus = "Connection error. Please try again";
      		if (thisThread == runner) error = true;
                        }
        } catch (IOException e) {
            	connStatus = "Connection error. Please try again";
      		if (thisThread == runner) error = true;
        } catch (Exception e) {
            	connStatus = "Connection error. Please try again";
      		if (thisThread == runner) error = true;
        } finally {
			try {
	            // These are the thread's own locals; nulling them leaves the fields used by
	            // closeConnection unchanged.
	            if ( conn != null ) {
			conn.disconnect();
			conn = null;
		    }
	            if (inStream != null) {
			inStream.close();
			inStream = null;
			    }
	        	
	            if (outStream != null) {
			outStream.close();
			outStream = null;
			            }
			} catch (Exception e) {
			}
        }     
    
                try {
                        // On the current thread's own path, this is where connecting is released
                        // so the next setParams can proceed.
                        if (thisThread == runner && !stop) {
                		this.connecting = false;
                        }
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }
}
