/*
 * Command-line tool that merges a demo project's Android values resources into a game project's
 * values directory, using paths relative to the working directory. main lists the game values
 * directory and hands each file to handleGameValuesResource. That method parses the game file and
 * the demo file of the same name, and deletes from the game document each element whose name
 * attribute also appears in the demo document, using hasNodeNamed for the lookup. It then rewrites
 * the game file and copies the demo file beside it under a "demo_" prefix with
 * copyFileUsingFileChannels. A failure on one file is printed, and the loop moves on to the next
 * file.
 */
package com.elvoria.demo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModifyValues {


    /***
     * demo 项目 values 目录路径（相对工作目录）
     */
    private static final String DEMO_VALUES_PATH = "packFiles/demo/Demo_ToponPro_Oppo_Mix_210609/res/values";

    /***
     * 游戏项目 values 目录路经（相对工作目录）
     */
    private static final String GAME_VALUES_PATH = "packFiles/game_dir/Oppo/blzz_final/res/values";



    public static void main(String[] args){

        // game values 目录
        File gameValuesFile = new File(GAME_VALUES_PATH);

        // 不存在则退出
        if(!gameValuesFile.exists()){

            System.out.println("Game values 目录不存在");
            return;
        }

        // 存在
        File[] gameFiles = gameValuesFile.listFiles();
        // The listing is taken before any copy is written, so "demo_" files created during this
        // run are not visited. Each file is handled on its own because handleGameValuesResource
        // catches its own exceptions.
        for(File gameFile : gameFiles){

            handleGameValuesResource(gameFile, gameFile.getName());
        }
    }


    /***
     * 处理 game values 中的资源文件
     *
     */
    private static void handleGameValuesResource(File gameFile, String localName){

        // 解析 game xml 文件
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        // These settings keep the parser from loading external entities and DTDs. If a parser
        // rejects any of these features, it throws, and the outer catch skips the whole file.
        try {
            // 禁止解析外部实体
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilderFactory.setExpandEntityReferences(false);

            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document gameDocument = documentBuilder.parse(gameFile);

            // 解析 demo 文件
            String demoFilePath = DEMO_VALUES_PATH + File.separator + localName;
            // If the demo directory has no file with this name, parse throws and the outer catch
            // skips both the rewrite and the copy, leaving the game file as it was.
            Document demoDocument = documentBuilder.parse(demoFilePath);

            // 解析文件中的所有节点
            NodeList gameResourceNodes = gameDocument.getElementsByTagName("resources");
            NodeList demoResourceNodes = demoDocument.getElementsByTagName("resources");

            System.out.println("game xml共有 " + gameResourceNodes.getLength() + " 个节点");
            System.out.println("demo xml共有 " + demoResourceNodes.getLength() + " 个节点");

            // 遍历所有的节点, 查找 strings中的每一个 string 节点
            for (int i = 0; i < gameResourceNodes.getLength(); i++){
                Node gameNode = gameResourceNodes.item(i);
                // The child list is live, so removing a node shifts the later nodes down by one;
                // the j-- below revisits the same index.
                NodeList nodeList = gameNode.getChildNodes();

                // 遍历 strings 中的每个 string节点
                for (int j = 0; j < nodeList.getLength(); j++){
                    Node gameStringNode = nodeList.item(j);

                    // Only element children are checked; whitespace text and comments between
                    // entries are left alone.
                    if (gameStringNode.getNodeType() == Node.ELEMENT_NODE){
                        NamedNodeMap nodeMap = gameStringNode.getAttributes();
                        Node nameAttr = nodeMap.getNamedItem("name");
                        String nodeAttrVal = nameAttr == null ? null : nameAttr.getNodeValue();
                        // Matching is by name attribute only, whatever the element type. For
                        // example, a game <string name="app_name"> is removed when the demo has
                        // <string name="app_name">, and the copied demo file then supplies it.
                        // Each check rescans the whole demo document.
                        if(nodeAttrVal != null && hasNodeNamed(demoResourceNodes, nodeAttrVal)){
                            System.out.println("game 和 demo中 strings 资源冲突：" + nodeAttrVal);
                            // 查找 demo 和 game的 strings 资源重名
                            gameNode.removeChild(gameStringNode);
                            // 子节点列表是实时的, 删除后下一个节点移到 j
                            j--;
                        }
                    }
                }
            }
            // 保存修改后的 game 文件
            // 先获取一个转换器
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // A failure while writing is caught here, so the demo file is still copied even if the
            // game file was not rewritten.
            try {
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource domSource = new DOMSource(gameDocument);
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
                transformer.setOutputProperty(OutputKeys.INDENT,"yes");//是否自动添加空格
                try (PrintWriter writer = new PrintWriter(new FileOutputStream(gameFile))) {
                    transformer.transform(domSource, new StreamResult(writer));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // copy demo文件到 game文件夹中
            copyFileUsingFileChannels(new File(demoFilePath), new File(GAME_VALUES_PATH + File.separator  + "demo_" + localName));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /******
     * 在 game 和 demo strings.xml 文件中是否存在相同 name 属性的资源
     * @param demoResourcesNode demo 所有 resources 的集合
     * @param nodeName 资源的名字
     * @return 是否存在相同 name 属性的资源
     */
    private static boolean hasNodeNamed(NodeList demoResourcesNode, String nodeName){

        // Returns true for the first element child of any resources node whose name attribute
        // equals nodeName exactly (case-sensitive). Elements without a name are skipped, and an
        // empty list gives false.
        boolean hasSameNode = false;
        for (int i = 0; i < demoResourcesNode.getLength(); i++){
            Node demoNode = demoResourcesNode.item(i);
            NodeList demoStrings = demoNode.getChildNodes();
            for (int j = 0; j < demoStrings.getLength(); j++){
                Node demoStringNode = demoStrings.item(j);

                if (demoStringNode.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap nodeMap = demoStringNode.getAttributes();
                    Node nameAttr = nodeMap.getNamedItem("name");
                    if(nameAttr != null && nodeName.equals(nameAttr.getNodeValue())){
                        hasSameNode = true;
                        break;
                    }
                }

                if(hasSameNode){
                    break;
                }
            }
        }

        return hasSameNode;
    }




    /**
     * FileOutputStream truncates dest first, so an earlier "demo_" copy is overwritten.
     * transferFrom then writes the source's bytes from position 0.
     */
    private static void copyFileUsingFileChannels(File source, File dest)
            throws IOException {

        try (FileChannel inputChannel = new FileInputStream(source).getChannel();

             FileChannel outputChannel = new FileOutputStream(dest).getChannel()

        ){
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        }
    }
}
