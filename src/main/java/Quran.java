/*
 * Displays the Quran as a MIDlet that shows one page image at a time: a main menu leads to a sura
 * index, a bookmark restore, two about alerts and exit, and a page form steps through page images
 * named by number. The shared field Current holds the zero-based page image number, and every path
 * that shows a page rebuilds formMain from "/<Current>.png", starting from a blank 320x418 image.
 * commandAction dispatches on which displayable raised the command. Bookmarks are kept as the
 * decimal text of Current in the record store BOOK1, and SaveBookmark and the inner Runnables
 * write or read the same text in a file instead.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * startApp must run before any command arrives, because it builds the lists, the page form, the
 * command wiring and the first page image that commandAction relies on.
 */
public class Quran extends MIDlet implements CommandListener, ItemStateListener {

    Display display;

    Form formMain, formIndex, formAboutAR, formAboutEN;

    /**
     * Opened and closed inside each save or restore, so no store stays open between commands.
     */
    private RecordStore r_store;

    Image source;

    List menuList,indexList;

    Command cmdExit = new Command("خروج - Exit", Command.EXIT, 0);

    Command cmdBack = new Command("عودة - Back", Command.BACK, 2);

   Image RootSearch, ExpandedSearch, About, Exit;

    /**
     * Parallel to elements, one icon per menu entry; About is used twice, for the Arabic and the
     * English about entries.
     */
    Image[] Images;

    /**
     * Zero-based page image number, kept between 0 and 603 by the Next and Previous handlers, and
     * written out as decimal text by every bookmark save.
     */
    int Current;

    Command cmdSave = new Command("حفظ المؤشر - Save Bookmark", Command.SCREEN, 1);

    Command cmdNext = new Command("الصفحة التالية - Next Page", Command.SCREEN, 1);

    Command cmdPrev = new Command("الصفحة السابقة - Previous Page", Command.SCREEN, 1);


     String[] elements = { "الفهرس - Index", "استعادة المؤشر - Restore Bookmark" , "عن البرنامج", "About" , "خروج - Exit"};

     Alert AL1 = new Alert("المصحف الالكتروني - Holly Quran","برمجة و تنفيذ سامي كريم \n  E-mail : developer@mail.example \n Phone: +10000000000", null, AlertType.INFO);

     Alert AL2 = new Alert("المصحف الالكتروني - Holly Quran","Programmed by Sami Karim  \n  E-mail : developer@mail.example \n Phone: +10000000000 ", null, AlertType.INFO);

     /**
      * Holds 114 sura names; position i in this array, the selected index in indexList and
      * Pages[i] all refer to the same sura.
      */
     String[] idxElem = {"الفاتحة", "البقرة", "آل عمران", "النساء", "المآئدة", "الأنعام", "الأعراف", "الأنفال", "التوبة", "يونس",
        "هود", "يوسف", "الرعد","إبراهيم", "الحجر", "النحل", "الإسراء", "الكهف", "مريم", "طـه", "الأنبياء", "الحج", "المؤمنون",
        "النور", "الفرقان", "الشعراء", "النمل", "القصص", "العنكبوت", "الروم", "لقمان", "السجدة", "الأحزاب", "سبأ", "فاطر",
        "يس", "الصافات", "ص", "الزمر", "غافر", "فصلت", "الشورى", "الزخرف", "الدخان", "الجاثية", "الأحقاف", "محمد", "الفتح",
        "الحجرات", "ق", "الذاريات", "الطور", "النجم", "القمر", "الرحمن", "الواقعة", "الحديد", "المجادلة", "الحشر",
        "الممتحنة", "الصف", "الجمعة", "المنافقون", "التغابن", "الطلاق", "التحريم", "الملك", "القلم", "الحاقة", "المعارج", "نوح",
        "الجن", "المزمل", "المدثر", "القيامة", "الإنسان", "المرسلات", "النبأ", "النازعات", "عبس", "التكوير", "الإنفطار",
        "المطففين", "الإنشقاق", "البروج", "الطارق", "الأعلى", "الغاشية", "الفجر", "البلد", "الشمس", "الليل", "الضحى", "الشرح",
        "التين", "العلق", "القدر", "البيِّنة", "الزلزلة", "العاديات", "القارعة", "التكاثر", "العصر", "الهمزة", "الفيل", "قريش",
        "الماعون", "الكوثر", "الكافرون", "النصر", "المسد", "الإخلاص", "الفلق", "الناس"};


        // First page of each sura, in the order of idxElem
        int[] Pages = {1 ,2 ,50 ,77 ,106 ,128 ,151 ,177 ,187 ,208 ,221 ,235 ,249 ,255 ,262 ,267 ,282 ,293 ,305 ,312 ,
        322 ,332 ,342 ,350 ,359 ,367 ,377 ,385 ,396 ,404 ,411 ,415 ,418 ,428 ,434 ,440 ,446 ,453 ,458 ,467 ,477 ,483 ,489 ,
        496 ,499 ,502 ,507 ,511 ,515 ,518 ,520 ,523 ,526 ,528 ,531 ,534 ,537 ,542 ,545 ,548 ,551 ,553 ,554 ,556 ,558 ,560 ,
        562 ,564 ,566 ,568 ,570 ,572 ,574 ,575 ,577 ,578 ,580 ,582 ,583 ,585 ,586 ,587 ,587 ,589 ,590 ,591 ,591 ,592 ,593 ,
        594 ,595 ,595 ,596 ,596 ,597 ,597 ,598 ,598 ,599 ,599 ,600 ,600 ,601 ,601 ,601 ,602 ,602 ,602 ,603 ,603 ,603 ,604 ,
        604 ,604};
        
             

  public void startApp() {
        display = Display.getDisplay(this);
        // A blank mutable image, so source is not null even when the resource load below fails.
        source = Image.createImage(320, 418);
         Current=5;
         try{
         // All five loads share one try, so a failure here stops the rest and leaves the later
         // icons null; List accepts null images.
         source = Image.createImage("/"+String.valueOf(Current)+".png");
         RootSearch = Image.createImage("/find.png");
         ExpandedSearch = Image.createImage ("/find_text.png");
         About = Image.createImage ("/about.png");
         Exit= Image.createImage ("/stop.png");
        }catch(Exception e){}

         Images = new Image[]{RootSearch, ExpandedSearch, About, About,Exit};

         // An IMPLICIT list reports a selection as List.SELECT_COMMAND, and the selected index
         // picks the branch in commandAction.
         menuList = new List("القائمة الرئيسية", List.IMPLICIT, elements, Images);
         indexList = new List("الفهرس - Index" , List.IMPLICIT ,idxElem ,null);
         formMain = new Form("المصحف الالكتروني - Holly Quran");
         formMain.addCommand(cmdExit);
         formMain.addCommand(cmdBack);
         formMain.addCommand(cmdSave);
         formMain.addCommand(cmdNext);
         formMain.addCommand(cmdPrev);
         menuList.addCommand(cmdExit);
         menuList.setCommandListener(this);
         indexList.addCommand(cmdExit);
         indexList.setCommandListener(this);
         formMain.setCommandListener (this);
         indexList.addCommand(cmdBack);
         // The menu is shown first; the page form is reached only through the index or a bookmark
         // restore.
         display.setCurrent(menuList);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {

    }

    /**
     * Writes Current as UTF-8 decimal text to the given file URL; any exception is only printed,
     * and the display does not change.
     */
    public void SaveBookmark()
{
    try {
						
  OutputStream fs = Connector.openOutputStream("file:///res/book.txt");
  
  OutputStreamWriter os = new OutputStreamWriter(fs,"UTF-8");

      os.write(String.valueOf(Current)); 
    
     os.close();
    }catch (Exception e)
    {
    System.out.println(e.getMessage()); 
    }

}



     /**
      * Three separate checks on the displayable that raised the command; each handles only the
      * commands added to that screen.
      */
     public void commandAction(Command command, Displayable current) {

        if (current == menuList)
         {

            if (command.equals(List.SELECT_COMMAND) && menuList.getSelectedIndex() == 0 ) {
                display.setCurrent(indexList);

         } else if (command.equals(List.SELECT_COMMAND) && menuList.getSelectedIndex() == 1 ) {

                    // Shown before the page form: "Load Done" with the bookmark, or the error.
                    Alert loadAlert;
                    try {

                    String m = null;
                    String b = null;


                        // With createIfNecessary false a missing store throws, so the catch builds
                        // an error alert, Current keeps its value, and that page is still shown.
                        r_store = RecordStore.openRecordStore("BOOK1", false,
                                RecordStore.AUTHMODE_ANY, false);
                        byte[] buffer = new byte[1];
                        int length = 0;

                        // The last record holds the most recent bookmark
                        for (int i = 1; i <= r_store.getNumRecords(); i++) {
                            // The buffer only grows, to the largest record seen; getRecord returns
                            // the byte count copied, so after the loop length belongs to the last
                            // record.
                            if (r_store.getRecordSize(i) > buffer.length) {
                                buffer = new byte[r_store.getRecordSize(i)];
                            }

                            length = r_store.getRecord(i, buffer, 0);
                        }
                        r_store.closeRecordStore();
                        char[] data = new char[length];
                        for (int i = 0; i < length; i++) {
                            // The byte-to-char cast suits the ASCII digits written by cmdSave; for
                            // example, a saved 49 is read back as '4','9', giving "49".
                            data[i] = (char) buffer[i];
                        }

                        b = String.valueOf(data);
                        m = "Load Done "+b;


     loadAlert = new Alert("Quran", ""+m, null, AlertType.INFO);
     // Parsed after the alert is built; with zero records length is 0, the empty string makes
     // parseInt throw NumberFormatException, and the catch replaces the alert.
     Current=Integer.parseInt(b);

                    } catch (Exception e) {
                         String m = e.getMessage();
        loadAlert = new Alert("Quran", m, null, AlertType.INFO);
                    }
   
                     source = Image.createImage(320, 418);

                try{
                    source = Image.createImage("/"+String.valueOf(Current)+".png");
                    formMain.deleteAll();
                    formMain.append(source);
                    // Shows the alert first, then formMain once the alert is dismissed.
                    display.setCurrent(loadAlert, formMain);
                }catch(Exception e){
                    String m = e.getMessage();
     Alert  alert = new Alert("Quran", m, null, AlertType.INFO);
     display.setCurrent(alert);
System.out.println(e.getMessage());}

                 }else if (command.equals(List.SELECT_COMMAND) && menuList.getSelectedIndex() == 2  ) {
                       display.setCurrent(AL1);

            }else if (command.equals(List.SELECT_COMMAND) && menuList.getSelectedIndex() == 3  ) {
                       display.setCurrent(AL2);

            }else if (command == cmdExit || command.equals(List.SELECT_COMMAND) && menuList.getSelectedIndex() == 4  ) {
                        destroyApp(false);
                        notifyDestroyed();

            }
   }

 if (current == indexList)
 {

if (command == cmdExit || command.equals(List.SELECT_COMMAND) && menuList.getSelectedIndex() == 4  ) {
                        destroyApp(false);
                        notifyDestroyed();

            }else if (command== cmdBack){
            display.setCurrent(menuList);
            }

// Tests every sura position against the selected index; only the matching one loads a page.
for(int i =0; i<114;i++)
    {
            if (command.equals(List.SELECT_COMMAND) && indexList.getSelectedIndex() == i ) {
                            
                    
                   Current=Pages[i];
                    // Pages holds one-based page numbers and the images are zero-based; for
                    // example, selecting position 2 gives Pages[2] = 50, so Current = 49 and
                    // "/49.png" is loaded.
                    Current=Current-1;

                 
           
 source = Image.createImage(320, 418);

                try{
                    // If the image fails to load, the blank placeholder is shown instead.
                    source = Image.createImage("/"+String.valueOf(Current)+".png");
                  
                }catch(Exception e){}

                    formMain.deleteAll();
                    formMain.append(source);
                    display.setCurrent(formMain);
                 }
  }

  }

  if (current == formMain)
 {

   // Back from a page returns to the sura index, not to the main menu.
   if (command == cmdBack) {
                              display.setCurrent(indexList);

   }else  if (command == cmdSave) {


try {

                        // createIfNecessary true makes the store on the first save; each save adds
                        // a new record, and restore reads the last one, so the newest save wins.
                        r_store = RecordStore.openRecordStore("BOOK1", true,
                                RecordStore.AUTHMODE_ANY, true);
                        byte[] b = String.valueOf(Current).getBytes();
                        r_store.addRecord(b, 0, b.length);
                        r_store.closeRecordStore();
    
                         Alert  alert = new Alert("Quran", "Save Done", null, AlertType.INFO);
                        display.setCurrent(alert);

}catch(Exception e){String m = e.getMessage();
     Alert  alert = new Alert("Quran", m, null, AlertType.INFO);
     display.setCurrent(alert);}

     }else  if (command == cmdNext) {
                             // 603 is the last page image; at that page Next reloads the same
                             // image.
                             if (Current!=603) {
                                Current=Current+1;

                             }
                    
   
 source = Image.createImage(320, 418);

                try{
                    source = Image.createImage("/"+String.valueOf(Current)+".png");
                  
                }catch(Exception e){}
                 formMain.deleteAll();
                    formMain.append(source);

   }else  if (command == cmdPrev) {
                             // 0 is the first page image; at that page Previous reloads the same
                             // image.
                             if (Current!=0) {
                                Current=Current-1;

                             }
                    
   
 source = Image.createImage(320, 418);

                try{
                    source = Image.createImage("/"+String.valueOf(Current)+".png");
                  
                }catch(Exception e){}
                 formMain.deleteAll();
                    formMain.append(source);

   }else if (command == cmdExit){

                             destroyApp(false);
                        notifyDestroyed();
   }


 }

     }

    public void itemStateChanged(Item item) {

    }

    /**
     * Writes Current's digits to book.txt under the directory named by the fileconn.dir.photos
     * system property, creating the file first if it is absent, then shows a result alert.
     */
    class CSave implements Runnable {

           public void run() {

try {
                                FileConnection fc2;

                            String root = System.getProperty("fileconn.dir.photos");
System.out.println(root);

                                    // The property value is used as the prefix of the file URL, so
                                    // it must end with a path separator for book.txt to land
                                    // inside that directory.
                                    fc2 = (FileConnection) Connector.open(root+"book.txt", Connector.READ_WRITE);
                                    if (!fc2.exists()) {
                                        fc2.create();
                                    }
     OutputStream outStream2 = fc2.openDataOutputStream();
     outStream2.write(String.valueOf(Current).getBytes());
     outStream2.close();
     fc2.setHidden(false);                       
     fc2.close();
 
Alert  alert = new Alert("Quran", "Save Done", null, AlertType.INFO);
display.setCurrent(alert);

}catch(Exception e){String m = e.getMessage();
Alert  alert = new Alert("Quran", m, null, AlertType.INFO);
display.setCurrent(alert);}
   }
 }


   /**
    * Reads the bookmark text back from the same book.txt, sets Current from it and shows that
    * page, keeping the old Current if anything fails.
    */
   class CLoad implements Runnable {

           public void run() {

                                FileConnection fc2 = null;
                                InputStream inpStream2 = null;
try {
String m = null;
String b = null;

                            String root = System.getProperty("fileconn.dir.photos");
System.out.println(root);

                                    // Creates the file if it is absent, so a first run reads an
                                    // empty file rather than failing to open one.
                                    fc2 = (FileConnection) Connector.open(root+"book.txt", Connector.READ_WRITE);
                                    if (!fc2.exists()) {
                                        fc2.create();
                                    }

                                     inpStream2 = fc2.openDataInputStream();
// At most 10 bytes are read, and only the bytes read are turned into characters.
byte[] buffer = new byte[10];

// read returns the byte count, or -1 at end of stream; for an empty file, -1 makes the char array
// size negative and the catch shows an error.
int length = inpStream2.read(buffer);

char[] data = new char[length];
for(int i=0; i<length; i++)
   {
      data[i] = (char) buffer[i];
   }
 

 b = String.valueOf(data);
m = "book "+b;


Alert  alert = new Alert("Quran", ""+m, null, AlertType.INFO);
display.setCurrent(alert);

// parseInt comes after the alert is shown, so a non-numeric text replaces that alert with the
// error alert and leaves Current unchanged.
Current=Integer.parseInt(b);

                                 

    fc2.setHidden(false);

}catch(Exception e){String m = e.getMessage();
Alert  alert = new Alert("Quran", "Error "+m, null, AlertType.INFO);
display.setCurrent(alert);}

// Closing sits in its own try after both outcomes, so the page is still displayed even if closing
// fails.
try{
    if (inpStream2 != null) inpStream2.close();
    if (fc2 != null) fc2.close();
}catch(Exception e){}

source = Image.createImage(320, 418);

                try{
                    source = Image.createImage("/"+String.valueOf(Current)+".png");
                  
                }catch(Exception e){}

                    formMain.deleteAll();
                    formMain.append(source);
                    // Setting formMain here replaces any alert shown earlier in run.
                    display.setCurrent(formMain);
   }
 }

    }
