/*
 * Holds the application's settings in static fields, lets the user edit them on this form, and
 * stores them as one record store entry. buildForm rebuilds every item and command from the
 * statics and keeps snapshots of some of them. On OK, commandAction copies the controls back into
 * the statics, reloads Strings when the UI language changed, and refreshes the owner's panels when
 * a display setting changed. It then calls save, which writes the record. writeSettings and
 * readSettings must list the fields in exactly the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.FakeDisplay;
import multime.MultiME;

// 设置页面
public final class SettingsForm extends Form implements CommandListener{
    static{
        // Registers the load under the tag "i", the same tag this class passes to every MultiME
        // record-store call.
        MultiME.classLoaded("i");
    }

    /**
     * Not shown on the form; written and read with writeUTF/readUTF only.
     */
    public static String defaultPath="";
    public static String defaultUrl="";
    /**
     * Stored as 0/1 and shown as the first checkbox of scaleGroup; any non-zero value displays as
     * checked.
     */
    public static int scaleMode=1;
    /**
     * Used directly as the selected index of the three-item alignGroup, so it must stay within
     * 0..2 or setSelectedIndex in buildForm throws IndexOutOfBoundsException.
     */
    public static int alignMode=1;
    /**
     * Selected index of the five-item zoomGroup, range 0..4.
     */
    public static int zoomLevel=2;
    public static int frameRate=0;
    /**
     * Index into languageGroup (0..1); a change is applied through Strings.load on OK.
     */
    public static int uiLanguage=0;
    /**
     * Not on the form; VideoPlayerScreen cycles it with key 1.
     */
    public static int overlayLevel=0;                   // 视频画面叠加信息级别：0-2
    public static int panDelay=250;
    public static int panRepeat=150;
    /**
     * Persisted but not editable on this form.
     */
    public static int bufferSize=50;
    public static int subtitleOn=1;                   // 0/1
    public static int orientation=0;
    /**
     * Selected index of speedGroup, not of languageGroup.
     */
    public static int language=0;
    public static int cacheSize=20;
    public static int retryCount=10;
    /**
     * Not on the form; VideoPlayerScreen toggles it with key 3, and upscale with key 9.
     */
    public static boolean autoScale=true;               // 视频超出屏幕时缩放
    public static boolean upscale=false;                // 是否放大小视频
    public static boolean showHints=true;
    public static boolean showThumbnail=true;

    /**
     * Gets applyZoomLevel, applySettings, panel reloads and repaint when OK changes display
     * settings.
     */
    public AppModel owner;                              // 主控引用
    // UI组件
    public ChoiceGroup alignGroup=null;            // 对齐选项组
    public ChoiceGroup scaleGroup=null;            // 缩放选项组
    public ChoiceGroup zoomGroup=null;             // 缩放等级组
    public ChoiceGroup frameGroup=null;            // 帧率选项组
    public ChoiceGroup orientationGroup=null;
    /**
     * Its selection is stored in language, while languageGroup's goes to uiLanguage.
     */
    public ChoiceGroup speedGroup=null;
    public ChoiceGroup languageGroup=null;    // 语言选项组
    public TextField panDelayField=null;
    public TextField panRepeatField=null;
    public TextField cacheField=null;              // 缓存大小输入框
    public TextField retryField=null;              // 重试次数输入框
    public ChoiceGroup viewerGroup=null;
    /**
     * Stays null until the first buildForm, which lets buildForm tell a first build from a
     * rebuild.
     */
    public Command okCommand=null;                 // 确定按钮
    public Command backCommand=null;               // 返回按钮
    /**
     * Sets only the title and listener; no items or commands exist until buildForm runs, and
     * exceptions from setup are printed and ignored.
     */
    public SettingsForm(AppModel appModel){
        super(Strings.settingsFormTitle);
        owner=appModel;
        try{
            initListeners();
        }catch(Exception ignored){ignored.printStackTrace();}
    }

    /**
     * A failed write is reported with an error dialog whose message is settingsLabel.
     */
    public final void save(){
        if(!writeSettings())Dialogs.showError(Strings.errorTitle,Strings.settingsLabel,MiniCommander.mainScreen);
    }

    /**
     * readSettings' result is ignored; if reading fails, the statics keep their current values.
     */
    public final void load(){
        readSettings();
    }
    private void initListeners() throws Exception{
        setCommandListener(this);
    }

    /**
     * Snapshots taken in buildForm so OK can detect changes; scaleMode has none, so changing only
     * it triggers no panel refresh.
     */
    private int savedAlignMode,savedZoom,savedFrameRate,savedOrientation,savedUiLanguage,savedSubtitle;
    /**
     * Safe to call repeatedly: old commands and all items are removed first, so the form is
     * rebuilt rather than duplicated.
     */
    public final void buildForm(){
        setTitle(Strings.settingsFormTitle);
        // Both commands are always added together, so a non-null okCommand means backCommand
        // exists too.
        if(okCommand!=null){
            removeCommand(okCommand);
            removeCommand(backCommand);
        }
        deleteAll();

        backCommand=new Command(Strings.backLabel,Command.BACK,1);
        addCommand(backCommand);
        okCommand=new Command(Strings.okLabel,Command.OK,1);
        addCommand(okCommand);

        languageGroup=new ChoiceGroup(Strings.languageLabel,ChoiceGroup.EXCLUSIVE);
        languageGroup.append(Strings.languageOption0,null);
        languageGroup.append(Strings.languageOption1,null);
        append(languageGroup);

        // MULTIPLE gives two independent checkboxes: index 0 maps to scaleMode and index 1 to
        // subtitleOn.
        scaleGroup=new ChoiceGroup(Strings.scaleLabel,ChoiceGroup.MULTIPLE);
        scaleGroup.append(Strings.scaleModeOption,null);
        scaleGroup.append(Strings.subtitleOption,null);
        append(scaleGroup);

        alignGroup=new ChoiceGroup(Strings.alignLabel,ChoiceGroup.EXCLUSIVE);
        alignGroup.append(Strings.alignOption0,null);
        alignGroup.append(Strings.alignOption1,null);
        alignGroup.append(Strings.alignOption2,null);
        append(alignGroup);

        zoomGroup=new ChoiceGroup(Strings.zoomLabel,ChoiceGroup.EXCLUSIVE);
        zoomGroup.append(Strings.zoomOption0,null);
        zoomGroup.append(Strings.zoomOption1,null);
        zoomGroup.append(Strings.zoomOption2,null);
        zoomGroup.append(Strings.zoomOption3,null);
        zoomGroup.append(Strings.zoomOption4,null);
        append(zoomGroup);

        frameGroup=new ChoiceGroup(Strings.frameLabel,ChoiceGroup.EXCLUSIVE);
        frameGroup.append(Strings.frameOption0,null);
        frameGroup.append(Strings.frameOption1,null);
        frameGroup.append(Strings.frameOption2,null);
        append(frameGroup);

        orientationGroup=new ChoiceGroup(Strings.orientationLabel,ChoiceGroup.EXCLUSIVE);
        orientationGroup.append(Strings.orientationOption0,null);
        orientationGroup.append(Strings.orientationOption1,null);
        orientationGroup.append(Strings.orientationOption2,null);
        append(orientationGroup);

        speedGroup=new ChoiceGroup(Strings.speedLabel,ChoiceGroup.EXCLUSIVE);
        speedGroup.append(Strings.speedOption0,null);
        speedGroup.append(Strings.speedOption1,null);
        append(speedGroup);

        // DECIMAL with at most four characters; input such as "2.5" is accepted here but rejected
        // by parseInt on OK, so the old value is kept.
        panDelayField=new TextField(Strings.panDelayLabel,null,4,TextField.DECIMAL);
        append(panDelayField);

        panRepeatField=new TextField(Strings.panRepeatLabel,null,4,TextField.DECIMAL);
        append(panRepeatField);

        cacheField=new TextField(Strings.cacheLabel+" ("+Strings.sizeUnit+")",null,4,TextField.DECIMAL);
        append(cacheField);

        retryField=new TextField(Strings.retryLabel+" ("+Strings.sizeUnit+")",null,4,TextField.DECIMAL);
        append(retryField);

        viewerGroup=new ChoiceGroup(Strings.viewerLabel,ChoiceGroup.MULTIPLE);
        viewerGroup.append(Strings.showHintsOption,null);
        viewerGroup.append(Strings.showThumbnailOption,null);
        append(viewerGroup);

        // 保存原始值，用于“确定”时判断是否需要刷新
        savedSubtitle=subtitleOn;
        // Statics are pushed into the controls only after all items exist, because the indexes
        // refer to the options just appended.
        scaleGroup.setSelectedIndex(0,scaleMode!=0);
        scaleGroup.setSelectedIndex(1,subtitleOn!=0);
        savedAlignMode=alignMode; alignGroup.setSelectedIndex(alignMode,true);
        savedZoom=zoomLevel; zoomGroup.setSelectedIndex(zoomLevel,true);
        savedFrameRate=frameRate; frameGroup.setSelectedIndex(frameRate,true);
        savedOrientation=orientation; orientationGroup.setSelectedIndex(orientation,true);
        // speedGroup is filled from language, which has no snapshot.
        savedUiLanguage=uiLanguage; languageGroup.setSelectedIndex(uiLanguage,true); speedGroup.setSelectedIndex(language,true);
        panDelayField.setString(String.valueOf(panDelay));
        panRepeatField.setString(String.valueOf(panRepeat));
        cacheField.setString(String.valueOf(cacheSize));
        retryField.setString(String.valueOf(retryCount));
        viewerGroup.setSelectedIndex(0,showHints);
        viewerGroup.setSelectedIndex(1,showThumbnail);
    }

    /**
     * MultiME gets the command first and returning true stops further handling; BACK discards
     * edits because statics change only on OK.
     */
    public final void commandAction(Command cmd,Displayable d){
        if(MultiME.previewCommandAction(this,cmd,d))return;
        if(cmd.getCommandType()==Command.BACK){  // 取消
            FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(MiniCommander.mainScreen);
        }else if(cmd.getCommandType()==Command.OK){
            // Checkbox state becomes 0/1, mirroring how buildForm displayed it.
            scaleMode=scaleGroup.isSelected(0)?1:0;       // 解析各组选择索引
            subtitleOn=scaleGroup.isSelected(1)?1:0;
            alignMode=alignGroup.getSelectedIndex();
            zoomLevel=zoomGroup.getSelectedIndex();
            frameRate=frameGroup.getSelectedIndex();
            orientation=orientationGroup.getSelectedIndex();
            language=speedGroup.getSelectedIndex();
            uiLanguage=languageGroup.getSelectedIndex();
            // Strings are reloaded only when the language index actually differs from the
            // snapshot.
            if(uiLanguage!=savedUiLanguage){
                Strings.load(uiLanguage);
            }
            // 相关设置改变时刷新主画面
            if(zoomLevel!=savedZoom||frameRate!=savedFrameRate||subtitleOn!=savedSubtitle||
               orientation!=savedOrientation||alignMode!=savedAlignMode){
                // The zoom step runs only for a zoom change; the other refresh steps run for any
                // snapshotted change.
                if(zoomLevel!=savedZoom)owner.applyZoomLevel();
                owner.applySettings();
                owner.panels[0].reload();
                owner.panels[1].reload();
                owner.setSelection(-1);
                owner.repaint();
            }

            // A field that parseInt rejects, such as an empty one, keeps its previous value.
            try{panDelay=Integer.parseInt(panDelayField.getString());}catch(NumberFormatException e){}
            // No range check follows parsing, so values such as "0" or "-5" are stored as typed.
            try{panRepeat=Integer.parseInt(panRepeatField.getString());}catch(NumberFormatException e){}
            try{cacheSize=Integer.parseInt(cacheField.getString());}catch(NumberFormatException e){}
            try{retryCount=Integer.parseInt(retryField.getString());}catch(NumberFormatException e){}
            showHints=viewerGroup.isSelected(0);
            showThumbnail=viewerGroup.isSelected(1);
            // The form is left before save runs; a failed save shows its own error dialog.
            FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(MiniCommander.mainScreen); // 返回主画面
            save();                                       // 持久化
        }
    }

    // ========== 设置持久化（RMS）==========
    private String storeName="MiniCommander";

    /**
     * Deleting the whole store first leaves exactly one record after addRecord; a failing delete,
     * for example on a missing store, is ignored.
     */
    private boolean writeSettings(){
        try{
            MultiME.deleteRecordStore(storeName,"i");
        }catch(RecordStoreException ignored){}
        RecordStore store=null;
        try{
            // true creates the store when it does not exist.
            store=MultiME.openRecordStore(storeName,true,"i");
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            DataOutputStream dos=new DataOutputStream(baos);
            try{
                // Fixed layout: 14 ints (56 bytes), then 4 booleans (4 bytes), plus the two
                // writeUTF strings each at 2 bytes plus their encoded length, for example 64 bytes
                // when both strings encode to 2 bytes.
                dos.writeInt(scaleMode);
                dos.writeInt(alignMode);
                // writeUTF prefixes a two-byte length, so a string longer than 65535 encoded bytes
                // raises an IOException here.
                dos.writeUTF(defaultPath);
                dos.writeUTF(defaultUrl);
                dos.writeInt(zoomLevel);
                dos.writeInt(frameRate);
                dos.writeInt(uiLanguage);
                dos.writeInt(overlayLevel);
                dos.writeInt(panDelay);
                dos.writeInt(panRepeat);
                dos.writeInt(bufferSize);
                dos.writeInt(subtitleOn);
                dos.writeInt(orientation);
                dos.writeInt(language);
                dos.writeInt(cacheSize);
                dos.writeInt(retryCount);
                dos.writeBoolean(autoScale);
                dos.writeBoolean(upscale);
                dos.writeBoolean(showHints);
                dos.writeBoolean(showThumbnail);
                dos.close();
                baos.close();
            }catch(IOException ignored){}
            byte[] data=baos.toByteArray();
            // The whole settings blob becomes a single record.
            store.addRecord(data,0,data.length);
            store.closeRecordStore();
            return true;
        }catch(RecordStoreException ignored){
            // If openRecordStore threw, store is still null; the resulting exception is swallowed
            // by the catch.
            try{ store.closeRecordStore(); }catch(Exception ignored2){}
            return false;
        }
    }

    /**
     * Reads back in exactly writeSettings' order and returns true even when the store is empty, as
     * on first run, leaving every default untouched.
     */
    private boolean readSettings(){
        RecordStore store=null;
        try{
            store=MultiME.openRecordStore(storeName,true,"i");
            // The enumeration order is unspecified, but writeSettings leaves only one record, so
            // the first element is the saved one.
            RecordEnumeration re=store.enumerateRecords(null,null,false);
            if(re.hasNextElement()){
                byte[] data=re.nextRecord();
                ByteArrayInputStream bais=new ByteArrayInputStream(data);
                DataInputStream dis=new DataInputStream(bais);
                try{
                    // On a short record an EOFException stops reading; fields read so far keep
                    // their new values and the rest keep their old ones.
                    scaleMode=dis.readInt();
                    alignMode=dis.readInt();
                    defaultPath=dis.readUTF();
                    defaultUrl=dis.readUTF();
                    zoomLevel=dis.readInt();
                    frameRate=dis.readInt();
                    uiLanguage=dis.readInt();
                    overlayLevel=dis.readInt();
                    panDelay=dis.readInt();
                    panRepeat=dis.readInt();
                    bufferSize=dis.readInt();
                    subtitleOn=dis.readInt();
                    orientation=dis.readInt();
                    language=dis.readInt();
                    cacheSize=dis.readInt();
                    retryCount=dis.readInt();
                    autoScale=dis.readBoolean();
                    upscale=dis.readBoolean();
                    showHints=dis.readBoolean();
                    showThumbnail=dis.readBoolean();
                    dis.close();
                    bais.close();
                }catch(IOException ignored){}
            }
            store.closeRecordStore();
            return true;
        }catch(RecordStoreException ignored){
            // 读取失败：删除记录存储
            try{ store.closeRecordStore(); }catch(Exception ignored2){}
            // Removing the store means the next read starts from an empty store and keeps
            // defaults.
            try{ MultiME.deleteRecordStore(storeName,"i"); }catch(RecordStoreException ignored3){}
            return false;
        }
    }

    /**
     * Repeats the static initialisation: re-registers "i" and restores every field initializer
     * value, which this method must be kept in step with.
     */
    public static void staticClinitSuperClone(){
        MultiME.classLoaded("i");
        defaultPath="";
        defaultUrl="";
        scaleMode=1;
        alignMode=1;
        zoomLevel=2;
        frameRate=0;
        uiLanguage=0;
        overlayLevel=0;
        panDelay=250;
        panRepeat=150;
        bufferSize=50;
        subtitleOn=1;
        orientation=0;
        language=0;
        cacheSize=20;
        retryCount=10;
        autoScale=true;
        upscale=false;
        showHints=true;
        showThumbnail=true;
    }

    /**
     * Clears to null, 0 and false rather than to defaults; staticClinitSuperClone is what restores
     * usable values.
     */
    public static void staticSuperCleaningRoutine(){
        defaultPath=null;
        defaultUrl=null;
        scaleMode=0;
        alignMode=0;
        zoomLevel=0;
        frameRate=0;
        uiLanguage=0;
        overlayLevel=0;
        panDelay=0;
        panRepeat=0;
        bufferSize=0;
        subtitleOn=0;
        orientation=0;
        language=0;
        cacheSize=0;
        retryCount=0;
        autoScale=false;
        upscale=false;
        showHints=false;
        showThumbnail=false;
    }
}
