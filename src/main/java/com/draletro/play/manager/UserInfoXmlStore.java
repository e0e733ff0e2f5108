/*
 * Reads and writes the user record file as XML: a UserInfo root holding User elements, each with a
 * Name attribute and a Token child. readUserInfo should run first, because it fills userInfos, the
 * list saveUserInfo searches for the switch-to user; otherwise that list is empty and saving
 * always recreates the file. When the user was seen and the file still exists, only its token is
 * rewritten in place. Otherwise the file is overwritten with a single User built from
 * AccountManager's current record. Both writes encode the text as gb2312 and declare that same
 * encoding.
 */
package com.draletro.play.manager;

import com.draletro.core.datacenter.entity.LocalUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class UserInfoXmlStore {
    private static UserInfoXmlStore instance;
    /**
     * Grows on every readUserInfo call and is never cleared, so reading the same file twice holds
     * each user twice; saveUserInfo only needs a match by name.
     */
    Vector userInfos = new Vector();

    protected UserInfoXmlStore() {

    }

    public static synchronized UserInfoXmlStore getInstance() {
        if (instance == null) {
            instance = new UserInfoXmlStore();
        }
        return instance;
    }

    /**
     * Reloads the file and sets the Token text of every User whose Name equals the switch-to name
     * to AccountManager's current token, then writes the whole document back over the same path.
     */
    private void updateToken(String filePath) throws IOException, ParserConfigurationException, SAXException{
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时沿用默认设置
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The path is turned into a file URI, so it should be absolute; DOCTYPE declarations are
        // refused when the parser supports that feature.
        Document doc = db.parse("file://" + filePath);
        Element elem = doc.getDocumentElement();
        NodeList users = elem.getElementsByTagName("User");
        Element user;
        for(int i = 0; i < users.getLength(); i++) {
            user = (Element)users.item(i);
            String name = user.getAttribute("Name");
            if(name.equals(AccountManager.getInstance().getSwitchUserName())) {
                // Takes the first Token under that user; a User without one gives null here and
                // the next line throws.
                Element token = (Element)user.getElementsByTagName("Token").item(0);
                // An empty Token has no text child, so one is added to hold the new value.
                Node node = token.getFirstChild();
                if (node == null) {
                    node = token.appendChild(doc.createTextNode(""));
                }
                node.setNodeValue(AccountManager.getInstance().getUserInfo().getToken());
            }
        }
        try{
            FileOutputStream xmlFileStream = new FileOutputStream(filePath);
            OutputStreamWriter writer = new OutputStreamWriter(xmlFileStream, "gb2312");
            // The writer uses gb2312 so the bytes match the encoding declared in the header.
            UserInfoXmlStore.writeDocument(doc,writer,"gb2312");
            writer.close();
            xmlFileStream.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes with a default Transformer; the encoding property only sets the declared
     * encoding, so the writer must already use the same charset. Transformer errors are printed
     * and not rethrown, which lets callers go on to close their streams.
     */
    public static void writeDocument(Document document,
                              Writer fileHandle, String encode) {
        try {
            Source source = new DOMSource(document);
            Result result = new StreamResult(fileHandle);
            Transformer transformer = TransformerFactory.newInstance()
                    .newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encode);
            transformer.transform(source, result);
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    public LocalUserInfo readUserInfo(String filePath) throws IOException, ParserConfigurationException, SAXException{
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时沿用默认设置
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse("file://" + filePath);
        Element elem = doc.getDocumentElement();
        NodeList users = elem.getElementsByTagName("User");
        // Stays null when the file has no User elements.
        LocalUserInfo retUserInfo = null;
        for(int i = 0; i < users.getLength(); i++) {
            Element user = (Element)users.item(i);
            retUserInfo = new LocalUserInfo();
            String name = user.getAttribute("Name");
            retUserInfo.setName(name);
            Element token = (Element)user.getElementsByTagName("Token").item(0);
            Node node = token.getFirstChild();
            retUserInfo.setToken(node == null ? "" : node.getNodeValue());
            userInfos.add(retUserInfo);
            // Stops at the user matching a non-empty switch-to name; otherwise the last User in
            // the file is returned. E.g. with users A, B, C and name B, it returns B and stores A
            // and B; with no name it returns C and stores all three.
            if(AccountManager.getInstance().getSwitchUserName() != null && !AccountManager.getInstance().getSwitchUserName().isEmpty()
                    && user.getAttribute("Name").equals(AccountManager.getInstance().getSwitchUserName())) {
                break;
            }
        }
        return retUserInfo;
    }
    /**
     * 存储账号信息
     */
    public void saveUserInfo(String filePath) {
        boolean isExist = false;
        for(int i = 0; i < userInfos.size(); i++ ) {
            LocalUserInfo localUser = (LocalUserInfo) userInfos.get(i);
            // getSwitchUserName is never null, because the setter rejects null and the initial
            // value is empty.
            if(AccountManager.getInstance().getSwitchUserName().equals(localUser.getName())) {
                File dataFile = new File(filePath);
                if(dataFile.exists()) {
                    try {
                        updateToken(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set even when updateToken failed, so an existing file is never recreated
                    // after a failed update.
                    isExist = true;
                }
                break;
            }
        }
        // Reached when the user was not loaded or the file is gone; the new file holds only the
        // current user, so any other users previously in it are lost.
        if(!isExist) {
            createUserInfoFile(filePath);
        }
    }
    public void createUserInfoFile(String filePath) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        }catch (Exception e) {

        }
        Document xmlDoc = builder.newDocument();
        Node node = xmlDoc.createElement("UserInfo");
        xmlDoc.appendChild(node);
        Element user = xmlDoc.createElement("User");
        // The Name comes from the stored user record, not from the switch-to name used for
        // matching.
        user.setAttribute("Name", AccountManager.getInstance().getUserInfo().getName());
        node.appendChild(user);
        Node Token = xmlDoc.createElement("Token");
        user.appendChild(Token);
        Text UserTokenTxt = xmlDoc.createTextNode(AccountManager.getInstance().getUserInfo().getToken());
        Token.appendChild(UserTokenTxt);
        try{
            FileOutputStream xmlFileStream = new FileOutputStream(filePath);
            OutputStreamWriter writer = new OutputStreamWriter(xmlFileStream, "gb2312");
            UserInfoXmlStore.writeDocument(xmlDoc,writer,"gb2312");
            writer.close();
            xmlFileStream.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
