package com.PeldaVex;

import static com.PeldaVex.TestSupport.context;
import static com.PeldaVex.TestSupport.count;
import static com.PeldaVex.TestSupport.date;
import static com.PeldaVex.TestSupport.db;
import static com.PeldaVex.TestSupport.idle;
import static com.PeldaVex.TestSupport.rowText;
import static com.PeldaVex.TestSupport.setConst;
import static com.PeldaVex.TestSupport.start;
import static com.PeldaVex.TestSupport.startMain;
import static com.PeldaVex.TestSupport.tab;
import static com.PeldaVex.TestSupport.value;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.PeldaVex.officeserver.OfficeServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/** The exchange with the office: the TCP stand-in (stubs/) and an embedded FTP server, both on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    /**
     * A fresh folder for each test holds both the office and the FTP roots, so no files carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private OfficeServer office;
    private FtpServer ftp;
    private File ftpRoot;
    /** While set, the FTP server answers every download with a failure. */
    private volatile boolean refuseDownloads;
    /**
     * Fixed when the test object is built; it is matched against Date columns and used in the
     * route file name.
     */
    private final String today = date(0);

    /** Every address the app is given is set here, before any exchange starts. */
    @Before
    public void pointTheAppAt127001() throws Exception {
        // Port 0 lets the system pick a free port; getPort() then gives the real one for
        // ServerPort.
        office = new OfficeServer(0, tmp.newFolder("office"));
        ftpRoot = tmp.newFolder("ftp");
        // Both exchange folders exist even when a test puts no file in them, so listing out or
        // uploading to in reaches a real directory.
        new File(ftpRoot, "MobileTrade/out").mkdirs();
        new File(ftpRoot, "MobileTrade/in").mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 again; the bound port is read back from the "default" listener after start and
        // stored as ServerIPLocalPhotoPort.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        // The user name, password and write permission match UserLocalPhoto and
        // PasswordLocalPhoto, so the app can both download and upload.
        BaseUser user = new BaseUser();
        user.setName("agent");
        user.setPassword("secret");
        user.setHomeDirectory(ftpRoot.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        factory.setFtplets(new HashMap<>(Collections.singletonMap("refuse", new DefaultFtplet() {
            @Override
            public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException {
                // Normally the download proceeds; when refused, a 451 reply is written and SKIP
                // stops the transfer, so the file never leaves the server.
                if (!refuseDownloads) return FtpletResult.DEFAULT;
                session.write(new DefaultFtpReply(FtpReply.REPLY_451_REQUESTED_ACTION_ABORTED, "Transfer failed"));
                return FtpletResult.SKIP;
            }
        })));
        ftp = factory.createServer();
        // The server starts before the settings are written, because the port is only known once
        // it is bound.
        ftp.start();
        // UserID 7 is the number in every file name these tests use, such as NKT_7.zip and
        // Upload_7.xml; UserName agent1 names the photo upload folder.
        String[][] settings = {{"UserID", "7"}, {"UserName", "agent1"},
                {"ServerIPLocal", "127.0.0.1"}, {"ServerIPInternet", "127.0.0.1"}, {"ServerPort", "" + office.getPort()},
                {"ServerIPLocalPhoto", "127.0.0.1"}, {"ServerIPLocalPhotoPort", "" + factory.getListener("default").getPort()},
                {"UserLocalPhoto", "agent"}, {"PasswordLocalPhoto", "secret"}};
        for (String[] row : settings) setConst(row[0], row[1]);
        // TCP is the default; tests that need FTP call byFtp afterwards.
        byTcp();
    }

    @After
    public void stopServers() throws IOException {
        // Closing both servers frees their ports and threads before the next test.
        office.close();
        ftp.stop();
    }

    @Test
    public void newDayOverTcpImportsNktAndUktAndClientsTabShowsThePlan() throws Exception {
        // {day} becomes today's day string, so T1 falls into today's plan.
        officeZip("NKT_7.zip", NKT.replace("{day}", DataAdapter.GetDayOfWeek()));
        // NKT sets N1's stock to 5, so reading 42 afterwards shows that UKT was applied after NKT.
        officeZip("UKT_7.zip", ukt(42));
        MyActivity main = startMain();

        newDay(main);

        assertEquals("42", value("select Ostatok from Nomenklatura where _id='N1'"));
        assertEquals("вул. Садова 1", value("select Comentar from PlanVisitov where TorgTochka='T1'"));
        PlanVisitov plan = start(PlanVisitov.class, tab(main.getTabHost(), "tab_test6"));
        assertEquals("вул. Садова 1", rowText(plan, 0, R.id.text1a));
    }

    @Test
    public void newDayOverFtpImportsNktUktRktAndFetchesExtFilesAndCatalog() throws Exception {
        byFtp();
        ftpFile("MobileTrade/out/NKT_7.xml", NKT.replace("{day}", DataAdapter.GetDayOfWeek()).getBytes(UTF_8));
        ftpFile("MobileTrade/out/UKT_7.xml", ukt(42).getBytes(UTF_8));
        // RKT carries the point's documents; the test expects this one to appear as a Schet row
        // with DocType 9.
        ftpFile("MobileTrade/out/RKT_7.xml", ("<D><DocumentyKontragenta><DocNumber>РН-5</DocNumber><DocDate>" + today
                + "</DocDate><TorgTochkaID>T1</TorgTochkaID><Summa>30</Summa></DocumentyKontragenta></D>").getBytes(UTF_8));
        // The contents of the FKT_7 and CKT_7 folders must land in ExtFiles and Catalog on
        // external storage.
        ftpFile("MobileTrade/out/FKT_7/price.pdf", new byte[]{1, 2});
        ftpFile("MobileTrade/out/CKT_7/N1.jpg", new byte[]{3, 4});
        MyActivity main = startMain();

        newDay(main);

        assertEquals(1, count("select * from PlanVisitov where TorgTochka='T1'"));
        assertEquals("42", value("select Ostatok from Nomenklatura where _id='N1'"));
        assertEquals(1, count("select * from Schet where DocType=9 and DocNumber='РН-5'"));
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(sd("MobileTrade/ExtFiles/price.pdf").toPath()));
        assertArrayEquals(new byte[]{3, 4}, Files.readAllBytes(sd("MobileTrade/Catalog/N1.jpg").toPath()));
        // The catalog picture is removed from the server after it is fetched.
        assertFalse(new File(ftpRoot, "MobileTrade/out/CKT_7/N1.jpg").exists());
    }

    @Test
    public void sendOrdersBothWaysUploadsTheOrderAppliesTicketsAndStocks() throws Exception {
        MyActivity main = dayWithPlan();
        int first = newOrder();
        // An empty ticket list, so the first exchange confirms no order.
        officeZip("TKT_7.zip", "<Tickets/>");
        officeZip("UKT_7.zip", ukt(42));

        main.onButtonClick_SendData(null);
        finishTasks();

        // Over TCP the upload arrives zipped in the office folder; unzip reads its first entry.
        String upload = unzip(new File(tmp.getRoot(), "office/Upload_7.zip"));
        assertTrue(upload, upload.contains("<NomenklaturaID>N1</NomenklaturaID>") && upload.contains("<SchetID>" + first + "</SchetID>"));
        assertEquals("42", value("select Ostatok from Nomenklatura where _id='N1'"));

        // By FTP the office answers the first order with a ticket; the next order goes out.
        byFtp();
        int second = newOrder();
        // The ticket names the first order, whose DocState must then become 2.
        ftpFile("MobileTrade/out/TKT_7.xml", ("<Tickets><Ticket><ID>" + first + "</ID></Ticket></Tickets>").getBytes(UTF_8));
        ftpFile("MobileTrade/out/UKT_7.xml", ukt(41).getBytes(UTF_8));

        main.onButtonClick_SendData(null);
        finishTasks();

        assertEquals("2", value("select DocState from Schet where _id=?", "" + first));
        upload = new String(Files.readAllBytes(new File(ftpRoot, "MobileTrade/in/Upload_7.xml").toPath()), UTF_8);
        // The second upload holds only the new order; the confirmed first one is no longer sent.
        assertTrue(upload, upload.contains("<SchetID>" + second + "</SchetID>") && !upload.contains("<SchetID>" + first + "</SchetID>"));
        assertEquals("41", value("select Ostatok from Nomenklatura where _id='N1'"));
    }

    @Test
    public void sendOrdersWithTheServerDownSaysNoConnectionAndKeepsTheOrderUnsent() throws Exception {
        MyActivity main = dayWithPlan();
        int order = newOrder();
        // The office is closed before sending, so the TCP connection fails.
        office.close();

        main.onButtonClick_SendData(null);
        finishTasks();

        assertEquals(context().getString(R.string.NoConnection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Either DocState 0 or 3 is accepted for the unsent order.
        assertTrue(Arrays.asList("0", "3").contains(value("select DocState from Schet where _id=?", "" + order)));
    }

    @Test
    public void finishTheDayMakesTheFinishDocumentAndSendsItWithTheOrders() throws Exception {
        MyActivity main = dayWithPlan();
        byFtp();
        int order = newOrder();

        // Finishing the day must create one DocType 8 document and upload it together with the
        // open order.
        main.onButtonClick_Finish(null);
        finishTasks();

        assertEquals(1, count("select * from Schet where DocType=8"));
        String upload = new String(Files.readAllBytes(new File(ftpRoot, "MobileTrade/in/Upload_7.xml").toPath()), UTF_8);
        assertTrue(upload, upload.contains("<DocTypeID>8</DocTypeID>") && upload.contains("<SchetID>" + order + "</SchetID>"));
    }

    @Test
    public void gpsFixIsStoredAndSendOrdersUploadsTheDaysRoute() throws Exception {
        MyActivity main = start(MyActivity.class);
        byFtp();
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Starts LocationTracer directly with a single start command, so it can listen for
        // location updates.
        Robolectric.buildService(LocationTracer.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(30.5);
        fix.setLatitude(50.25);
        fix.setTime(System.currentTimeMillis());
        // A simulated fix reaches the service; idle() lets it be stored, and it must appear once
        // in both PositionGPS and NewOrderPointsGPS for today.
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertEquals(1, count("select * from PositionGPS where Date=?", today));
        assertEquals(1, count("select * from NewOrderPointsGPS where Date=?", today));

        main.onButtonClick_SendData(null);
        finishTasks();

        String route = new String(Files.readAllBytes(
                new File(ftpRoot, "MobileTrade/in/Route_7/Route_7_" + today + ".kml").toPath()), UTF_8);
        // KML writes coordinates as longitude,latitude,altitude, so the fix appears as
        // 30.5,50.25,0.
        assertTrue(route, route.contains("30.5,50.25,0"));
        String upload = new String(Files.readAllBytes(new File(ftpRoot, "MobileTrade/in/Upload_7.xml").toPath()), UTF_8);
        assertTrue(upload, upload.contains("<Longitude>30.5</Longitude>"));
    }

    @Test
    public void sendPhotosUploadsThemByFtpAndFetchesCatalogPicturesFromTheOffice() throws Exception {
        MyActivity main = start(MyActivity.class);
        setConst("UseFotoOrder", "true");
        sd("MobileTrade/Catalog").mkdirs();
        // The photo file is named point, timestamp, then type, with the parts joined by
        // underscores.
        File photo = sd("MobileTrade/Photos/T1_2024-05-06-07-08-09_Вітрина.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{5, 6});
        // PKT_7.lst lists catalog files one per line; the office serves them from its folder 7.
        Files.write(new File(tmp.getRoot(), "office/PKT_7.lst").toPath(), "N1.jpg\n".getBytes(UTF_8));
        new File(tmp.getRoot(), "office/7").mkdirs();
        Files.write(new File(tmp.getRoot(), "office/7/N1.jpg").toPath(), new byte[]{7, 8});

        main.onButtonClick_SendPhoto(null);
        finishTasks();

        // On the server the photo goes under Photos/agent1/T1, with the point prefix stripped from
        // its name, and the local copy is deleted.
        assertArrayEquals(new byte[]{5, 6}, Files.readAllBytes(
                new File(ftpRoot, "MobileTrade/in/Photos/agent1/T1/2024-05-06-07-08-09_Вітрина.jpg").toPath()));
        assertFalse(photo.exists());
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(sd("MobileTrade/Catalog/N1.jpg").toPath()));
    }

    @Test
    public void updateProgramByFtpDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        byFtp();
        ftpFile("MobileTrade/out/PeldaVex.apk", new byte[]{9, 9, 9});
        MyActivity main = start(MyActivity.class);

        main.onButtonClick_UpdateProgram(null);
        finishTasks();

        // The downloaded apk is handed to the installer as an ACTION_VIEW with the package-archive
        // MIME type, pointing at a file holding the server's bytes.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(new byte[]{9, 9, 9}, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // About hands over only a download signed like the installed app.
        PackageManager pm = context().getPackageManager();
        // The installed package and the downloaded archive carry the same signature, so About's
        // comparison matches.
        Signature ours = new Signature("0a0b0c");
        shadowOf(pm).getInternalMutablePackageInfo(context().getPackageName()).signatures = new Signature[]{ours};
        PackageInfo apk = new PackageInfo();
        apk.packageName = context().getPackageName();
        apk.signatures = new Signature[]{ours};
        // The archive info is registered under the path of PeldaVex.apk on external storage, which
        // About must read.
        shadowOf(pm).setPackageArchiveInfo(sd("PeldaVex.apk").getPath(), apk);
        About about = start(About.class);

        about.onButtonClick_UpdateProgram(null);
        finishTasks();

        install = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(sd("PeldaVex.apk").getPath(), install.getData().getPath());
    }

    @Test
    public void licenceRequestSendsTheDeviceIdToTheOffice() throws Exception {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("356938035643809");
        Settings_user settings = start(Settings_user.class);

        settings.onButtonClick_AskLicense(null);

        File request = new File(tmp.getRoot(), "office/license_7.zip");
        // The request is not waited for through finishTasks; the loop polls for up to 50 × 100 ms,
        // which is 5 seconds.
        for (int i = 0; i < 50 && !request.exists(); i++) Thread.sleep(100);
        // The zipped request holds only the device id.
        assertEquals("356938035643809", unzip(request));
    }

    @Test
    public void uploadFileIsWellFormedXmlWithTheClientsTextAndTheDocumentNumber() throws Exception {
        MyActivity main = dayWithPlan();
        byFtp();
        // Marking T1 as a new client gives the order a Schet_NewClient row with the client's name.
        db().execSQL("update TorgTochkiKontragenta set NewClient = '1' where _id = 'T1'");
        int order = newOrder();
        // The ampersand must be escaped in the upload; an unescaped & would make the XML parse
        // below throw.
        db().execSQL("update Schet_NewClient set Client_Name = 'Кава & Чай' where SchetID = ?", new Object[]{order});

        main.onButtonClick_SendData(null);
        finishTasks();

        Document upload = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(ftpRoot, "MobileTrade/in/Upload_7.xml"));
        assertEquals("Кава & Чай", upload.getElementsByTagName("Client_Name").item(0).getTextContent());
        assertEquals(value("select DocNumber from Schet where _id=?", "" + order),
                upload.getElementsByTagName("DocNumber").item(0).getTextContent());
    }

    /** A missing or incomplete file leaves the data as it was, and the import says it failed. */
    @Test
    public void importsOfAMissingOrIncompleteFileKeepTheDataAndReportFailure() throws Exception {
        MyActivity main = dayWithPlan();
        EventsData events = DataAdapter.ConnectDataBase(main);
        // With no NKT_7.xml both imports must return false, and the plan row imported earlier must
        // survive.
        sd("NKT_7.xml").delete();
        assertFalse(DataAdapter.UpdateDataBaseBySAX(events, 7));
        assertFalse(DataAdapter.UpdateRNsBySAX(events, 7));
        assertEquals(1, count("select * from PlanVisitov where TorgTochka='T1'"));

        // The second N1 element lacks Ostatok; the stock update must fail and leave the stock at
        // 5.
        Files.write(sd("UKT_7.xml").toPath(), ("<MTdbDataSet><Nomenklatura><ID>N1</ID><Ostatok>42</Ostatok></Nomenklatura>"
                + "<Nomenklatura><ID>N1</ID></Nomenklatura></MTdbDataSet>").getBytes(UTF_8));
        assertFalse(DataAdapter.UpdateStocksBySAX(events, 7));
        assertEquals("5", value("select Ostatok from Nomenklatura where _id='N1'"));
        UnUsed.UpdateStocks(events, 7, main);
        // After UnUsed.UpdateStocks runs on the same bad file, no transaction may stay open on the
        // database.
        assertFalse(db().inTransaction());
    }

    /** A file that breaks off after more rows than one of the import's old commit intervals still leaves the old data. */
    @Test
    public void importThatFailsAfterThousandsOfRowsKeepsTheOldData() throws Exception {
        MyActivity main = dayWithPlan();
        StringBuilder xml = new StringBuilder("<MTdbDataSet>");
        // 2100 products and 2100 prices, which are 4200 rows, come before the file ends inside an
        // unclosed Nomenklatura element.
        for (int i = 0; i < 2100; i++) {
            xml.append("<Nomenklatura><ID>X").append(i).append("</ID><Name>Чай</Name></Nomenklatura>");
            xml.append("<Prices><ID_Nomenklatura>X").append(i).append("</ID_Nomenklatura><ID_PriceType>1</ID_PriceType><PriceValue>1</PriceValue></Prices>");
        }
        Files.write(sd("NKT_7.xml").toPath(), xml.append("<Nomenklatura><ID>").toString().getBytes(UTF_8));

        assertFalse(DataAdapter.UpdateDataBaseBySAX(DataAdapter.ConnectDataBase(main), 7));

        assertEquals("5", value("select Ostatok from Nomenklatura where _id='N1'"));
        // Only the one product and one price from dayWithPlan remain, so none of the 4200 parsed
        // rows were kept.
        assertEquals(1, count("select * from Nomenklatura"));
        assertEquals(1, count("select * from Prices"));
        assertEquals(1, count("select * from PlanVisitov where TorgTochka='T1'"));
        assertFalse(db().inTransaction());
    }

    /** FTP transfers that fail say so, and the office's files stay on the server. */
    @Test
    public void failedFtpTransfersAreReportedAndKeepTheOfficeFiles() throws Exception {
        // The FTP port is read back from the settings written in the setup.
        String port = value("select Value from Const where _id='ServerIPLocalPhotoPort'");
        String done = context().getString(R.string.TransferIsOver);
        // Neither TKT_ nor NKT_ files exist on the server, so neither download may report
        // TransferIsOver.
        assertNotEquals(done, FileTransfer.DownloadDataFTP(7, "127.0.0.1", "agent", "secret", "TKT_", port));
        assertNotEquals(done, FileTransfer.DownloadUpdate(7, "127.0.0.1", "agent", "secret", "NKT_", port));

        ftpFile("MobileTrade/out/CKT_7/N1.jpg", new byte[]{3, 4});
        // With downloads refused, the folder download fails, and N1.jpg must still be on the
        // server.
        refuseDownloads = true;
        FileTransfer.DownloadFolderDataFTP(7, "127.0.0.1", "agent", "secret", "CKT_", port, "/MobileTrade/Catalog");
        assertTrue(new File(ftpRoot, "MobileTrade/out/CKT_7/N1.jpg").exists());

        Files.write(sd("Upload_7.xml").toPath(), "<MTdbDataSet/>".getBytes(UTF_8));
        // First a wrong password, then a stopped server; both uploads must return false.
        assertFalse(FileTransfer.UploadDataFTP("127.0.0.1", "agent", "wrong", "Upload_7.xml", "/MobileTrade/in/", port));
        ftp.stop();
        assertFalse(FileTransfer.UploadDataFTP("127.0.0.1", "agent", "secret", "Upload_7.xml", "/MobileTrade/in/", port));
    }

    // ---- helpers

    private static final String NKT = "<MTdbDataSet>"
            + "<Project_PriceType><ID>1</ID><PriceName>Роздріб</PriceName><ID_1C>1</ID_1C></Project_PriceType>"
            + "<Nomenklatura><ID>N1</ID><Name>Кава</Name><EtoPapka>0</EtoPapka><RoditelID>0</RoditelID><Ostatok>5</Ostatok><VAT>20</VAT></Nomenklatura>"
            + "<Prices><ID_Nomenklatura>N1</ID_Nomenklatura><ID_PriceType>1</ID_PriceType><PriceValue>10</PriceValue></Prices>"
            + "<TorgTochkiKontragenta><TorgTochkaID>T1</TorgTochkaID><Adress>вул. Садова 1</Adress><KontragentID>K1</KontragentID>"
            + "<PriceTypeID>1</PriceTypeID><Info>{day}</Info><Info2>-</Info2></TorgTochkiKontragenta>"
            + "<SalesTemplates><DocNumber>S1</DocNumber><TorgTochkaID>T1</TorgTochkaID><NomenklaturaID>N1</NomenklaturaID><Quantity>3</Quantity></SalesTemplates>"
            + "</MTdbDataSet>";

    /**
     * A stock-only file that sets N1's Ostatok to the given number.
     */
    private static String ukt(int stock) {
        return "<MTdbDataSet><Nomenklatura><ID>N1</ID><Ostatok>" + stock + "</Ostatok></Nomenklatura></MTdbDataSet>";
    }

    /** The main screen over a day whose NKT_7.xml was imported by the app's importer. */
    private MyActivity dayWithPlan() throws IOException {
        MyActivity main = start(MyActivity.class);
        // NKT_7.xml is written straight to external storage and imported without any transfer.
        Files.write(sd("NKT_7.xml").toPath(), NKT.replace("{day}", DataAdapter.GetDayOfWeek()).getBytes(UTF_8));
        DataAdapter.UpdateDataBaseBySAX(DataAdapter.ConnectDataBase(main), 7);
        return main;
    }

    /** A new order for outlet T1 as the Clients tab makes it; its lines come from the sales template. */
    private int newOrder() {
        // Makes an order for T1, as the tab does; the largest DocType 1 id is taken as the new
        // order's id.
        DataAdapter.NewOrder(DataAdapter.ConnectDataBase(context()), "T1", false);
        return Integer.parseInt(value("select max(_id) from Schet where DocType=1"));
    }

    private void byTcp() {
        // A ConnectionType equal to the FileTransfer string resource selects TCP, as the tests use
        // it; "FTP-server" selects FTP.
        setConst("ConnectionType", context().getString(R.string.FileTransfer));
    }

    private void byFtp() {
        setConst("ConnectionType", "FTP-server");
    }

    /** New day behind the licence check, on a main screen from startMain() whose tabs can be rebuilt. */
    private static void newDay(MyActivity main) throws Exception {
        // RealiseNewDay is called directly, so its exchange tasks start without a button press.
        main.RealiseNewDay();
        finishTasks();
    }

    /** Waits for the exchange tasks (AsyncTask runs them one after another), then runs what they posted. */
    private static void finishTasks() throws Exception {
        // A no-op task queued on the serial executor runs only after every task queued before it,
        // so waiting on it, for at most 60 seconds, waits for them all.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(60, TimeUnit.SECONDS);
        // Then runs the main-looper work those tasks posted, such as their results on screen.
        idle();
    }

    private static File sd(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private void officeZip(String name, String xml) throws IOException {
        // One zip entry named like the archive, with .xml instead of .zip, for example NKT_7.zip
        // holding NKT_7.xml.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tmp.getRoot(), "office/" + name)))) {
            zip.putNextEntry(new ZipEntry(name.replace(".zip", ".xml")));
            zip.write(xml.getBytes(UTF_8));
        }
    }

    private void ftpFile(String path, byte[] bytes) throws IOException {
        File f = new File(ftpRoot, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    private static String unzip(File zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(zip.toPath())))) {
            // Reads only the first entry, which is the only one officeZip writes.
            in.getNextEntry();
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
