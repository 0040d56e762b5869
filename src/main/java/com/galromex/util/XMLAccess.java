/*
 * Wraps a dom4j Document with one movable cursor, currentElement, so callers read and edit XML by
 * moving the cursor and then acting on the element it points at. A document comes from Load or
 * Create, which also record the file name that Save later writes to; SaveAs writes the whole tree
 * and updates that name. The Move methods and SetPath change the cursor. The attribute, text,
 * child and sibling methods all act on it, so the cursor must be placed first or they throw
 * NullPointerException.
 */
package com.galromex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

//——————dom4j及XPath参考资料——————
//路径表达式                  	 结果
//employees/employee　        选取属于 employees 的子元素的所有 employee 元素。
//        /employees　            选取根元素 employees。注释：假如路径起始于正斜杠( / )，则此路径始终代表到某元素的绝对路径！
//employees//employee	      选取属于 employees 元素的后代的所有 employee 元素，不管它们位于 employees 之下的什么位置。
//        //employee	              选取所有 employee 元素，不管它们位于文档的什么位置。
//employees/@manager	      选取属于 employees 元素的所有 manager 属性。

//选取未知节点
//        通配符	                     描述
//        *	         匹配任何元素节点。
//@*	         匹配任何属性节点。
//node()	     匹配任何类型的节点。
//选取若干路径
//通过在路径表达式中使用"|"运算符，您可以选取若干个路径。

//路径表达式	                             结果
//employees/employee|employees/manager	 选取 employees 元素的所有 employee 和 manager 子元素。
//        //employee|//manager	     选取文档中的所有 employee 和 manager 元素。

//        位置路径表达式
//路径表达式	                            结果
//employees/employee[1] / employees/employee[last()] / employees/employee[last()-1]
//                                      选取属于 employees 子元素的第一个， 最后一个 ，倒数第二个 employee 元素。
//        //title[@lang]	        选取所有拥有名为 lang 的属性的 title 元素。
//        //title[@lang='eng']	选取所有 title 元素，且这些元素拥有值为 eng 的 lang 属性。
//        /employees/employee[price>35.00]	选取 employees 元素的所有 employee 元素，且其中的 price 子元素的值须大于 35.00。

//        选取节点
//通过沿着路径或者 step 来选取节点。
//        实例
//在下面的表格中，我们已列出了一些路径表达式以及表达式的结果：
//路径表达式	                                                               结果
//        child::book	                                        选取所有属于当前节点的子元素的 book 节点。
//        attribute::lang	                                    选取当前节点的 lang 属性。
//        child::*	                                            选取当前节点的所有子元素。
//        attribute::*	                                        选取当前节点的所有属性。
//        child::text()	                                        选取当前节点的所有文本子节点。
//        child::node()	                                        选取当前节点的所有子节点。
//        descendant::book	                                    选取当前节点的所有 book 后代。
//        ancestor::book	                                    选择当前节点的所有 book 先辈。
//        ancestor-or-self::book	                            选取当前节点的所有 book 先辈以及当前节点（如果此节点是 book 节点）
//child::*/child::price	                                选取当前节点的所有 price 孙节点。

public class XMLAccess
{
    /**
     * Null until Load or Create runs; most methods reach it through currentElement.
     */
    private Document     document           = null;    // XML文档结构
    /**
     * Cursor shared by all methods; it stays null until MoveToRoot, SetPath or MoveToChild sets
     * it, and some navigation calls can leave it null.
     */
    private Element      currentElement;    // 当前操作节点
    /**
     * Target of Save; set only by a successful Load, by Create and by SaveAs, so calling Save
     * before any of these writes to the empty path and fails.
     */
    private String       filename           = "";      // 文件名

    // ------------------------------------------------------------------------
    /*
     * 载入xml
     */
    public boolean Load(String filepath)
    {
        try
        {
            // A new reader is built on each call; nothing is kept between loads.
            SAXReader saxReader = new SAXReader();
            // 不解析外部实体和外部DTD
            saxReader.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    // Every external entity or DTD reference resolves to empty input, so the
                    // parser reads nothing else for it, and attribute defaults declared in an
                    // external DTD are not applied.
                    return new InputSource(new StringReader(""));
                }
            });
            File inputXml = new File(filepath);
            document = saxReader.read(inputXml);
            // Set only after read succeeds, so a failed Load keeps the previous document, file
            // name and cursor.
            filename = filepath;
            return true;
        }
        catch (DocumentException ex)
        {
            // Failure is reported only by this printed message and the false return, so the caller
            // must check the result.
            System.out.println(ex.getMessage());
            return false;
        }
    }

    /*
     * 创建一个新xml文档用于操作
     */
    public void Create(String filepath)
    {
        // The new document has no root, so MoveToRoot yields null until AddRoot; currentElement is
        // not reset and may still point into the previous document.
        document = DocumentHelper.createDocument();
        filename = filepath;
    }

    /*
     * 保存xml
     */
    public void SaveAs(String filepath) throws IOException
    {
        // Written in the encoding that the declaration names (UTF-8), whatever the platform charset.
        XMLWriter writer = new XMLWriter(new FileOutputStream(filepath));
        writer.write(document);
        writer.close();
        // Updated only after a successful write, so a failed SaveAs leaves Save pointing at the
        // old file.
        filename = filepath;
    }

    public void Save() throws IOException
    {
        // Overwrites the file that was last loaded, created or saved.
        this.SaveAs(filename);
    }

    /*
     * 定位到根节点元素
     */
    public void MoveToRoot()
    {
        currentElement = document.getRootElement();
    }

    /*
     * 移动到所给的路径节点元素,路径错误时抛出异常
     */
    public void SetPath(String path) throws Exception
    {
        // 先分割路径字符串
        String[] paths = path.split("/");
        // Starting at 1 skips the empty piece before the leading slash: "/config/db/url" splits
        // into "", "config", "db", "url", so config must be the root's name and db, then url, are
        // first-matching children. A path without a leading slash loses its first name this way,
        // and "/" splits to an empty array, which leaves the cursor unchanged.
        for (int i = 1; i < paths.length; i++)
        {
            if (i == 1)
            {
                currentElement = document.getRootElement();
                if (currentElement == null || !currentElement.getName().equals(paths[i]))
                {
                    throw new Exception("路径错误");
                }
            }
            else
            {
                // element(name) takes the first child with that name; on a miss the cursor is
                // already null when the exception is thrown, so callers must reposition it.
                currentElement = currentElement.element(paths[i]);
                if (currentElement == null)
                {
                    throw new Exception("路径错误");
                }
            }
        }
    }

    /*
     * 移动当前节点到子节点
     */
    public void MoveToChild(String name)
    {
        // The cursor becomes null if no child has this name.
        currentElement = currentElement.element(name);
    }

    public void MoveToChild(String name, int index)
    {
        // index counts only children with this name, from 0; an index out of range throws
        // IndexOutOfBoundsException and the cursor is unchanged.
        currentElement = (Element) currentElement.elements(name).get(index);
    }

    public void MoveToChild(String name, String attributeName, String attributeValue)
    {
        List list = currentElement.elements(name);
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            Element element = (Element) iter.next();
            Attribute attribute = element.attribute(attributeName);
            // The first match wins; if none matches, the cursor stays where it was and nothing
            // signals the miss.
            if (attribute != null && attribute.getValue().equals(attributeValue))
            {
                currentElement = element;
                break;
            }
        }
    }

    /*
     * 移动到第一子节点
     */
    public boolean MoveToFirstChild()
    {
        // elements() lists element children only; text and comment nodes are not counted.
        if (currentElement.elements().size() > 0)
        {
            currentElement = (Element) currentElement.elements().get(0);
            return true;
        }
        else
        {
            return false;
        }
    }

    /*
     * 移动到父节点
     */
    public boolean MoveToParent()
    {
        // The root element's parent is null because it hangs from the Document, so from the root
        // this returns false and the cursor stays.
        if (currentElement.getParent() != null)
        {
            currentElement = currentElement.getParent();
            return true;
        }
        else
        {
            return false;
        }
    }

    /*
     * 获取下一个平级节点
     */
    public boolean MoveToNext()
    {
        // On the root, parent is null and the next line throws NullPointerException.
        Element parent = currentElement.getParent();
        List list = parent.elements();
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            Element element = (Element) iter.next();
            // Matches by identity, so a sibling with the same name and content is not mistaken for
            // the cursor; on the last child this returns false with the cursor unchanged.
            if (element == currentElement && iter.hasNext())
            {
                currentElement = (Element) iter.next();
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------
    /*
     * 判断节点是否有属性
     */
    public boolean HasAttributes()
    {
        return currentElement.attributeCount() > 0;
    }

    /*
     * 获取节点属性的个数
     */
    public int GetAttributesCount()
    {
        return currentElement.attributeCount();
    }

    /*
     * 获取节点的属性名
     */
    public String GetAttributeName(int index)
    {
        // index follows the order of the attributes on the element.
        return currentElement.attribute(index).getName();
    }

    /*
     * 获取节点的属性值
     */
    public String GetAttributeValue(int index)
    {
        return currentElement.attribute(index).getValue();
    }

    public String GetAttributeValue(String name)
    {
        // Returns null when the attribute is absent.
        return currentElement.attributeValue(name);
    }

    /*
     * 设置节点属性值
     */
    public void SetAttributes(int index, String value)
    {
        currentElement.attribute(index).setValue(value);
    }

    public void SetAttributes(String name, String value)
    {
        // attribute(name) is null when the attribute is absent, so this throws
        // NullPointerException; AddAttributes creates new attributes instead.
        currentElement.attribute(name).setValue(value);
    }

    /*
     * 添加节点属性
     */
    public void AddAttributes(String name, String value)
    {
        // An existing attribute of the same name gets the new value; dom4j removes it when value
        // is null.
        currentElement.addAttribute(name, value);
    }

    /*
     * 移除节点属性
     */
    public void RemoveAttributes(int index)
    {
        currentElement.remove(currentElement.attribute(index));
    }

    public void RemoveAttributes(String name)
    {
        currentElement.remove(currentElement.attribute(name));
    }

    // ------------------------------------------------------------------------
    /*
     * 判断当前节点是否有子节点
     */
    public boolean HasChilds()
    {
        return currentElement.elements().size() > 0;
    }

    /*
     * 判断当前节点是否有父节点
     */
    public boolean HasParent()
    {
        // False only for the root or a detached element.
        return currentElement.getParent() != null;
    }

    /*
     * 获取子节点的个数
     */
    public int GetChildsCount()
    {
        return currentElement.elements().size();
    }

    /*
     * 获取子节点名字的列表
     */
    public String[] GetChildsList()
    {
        List list = currentElement.elements();
        Iterator iter = list.iterator();
        // The array is sized from the list and filled in document order; a name appears once per
        // element that has it, so duplicates are kept.
        String[] childList = new String[list.size()];
        int index = 0;
        while (iter.hasNext())
        {
            Element element = (Element) iter.next();
            childList[index] = element.getName();
            index++;
        }
        return childList;
    }

    // ------------------------------------------------------------------------
    /*
     * 判断当前节点是否有兄弟节点
     */
    public boolean HasSibling()
    {
        // The count includes the current element, so more than one means at least one other; on
        // the root getParent() is null and this throws.
        return currentElement.getParent().elements().size() > 1;
    }

    /*
     * 获得当前节点的兄弟节点个数
     */
    public int GetSiblingCount()
    {
        // The count includes the current element itself, so a lone child gives 1.
        return currentElement.getParent().elements().size();
    }

    // ------------------------------------------------------------------------
    /*
     * 获取当前节点名字
     */
    public String GetName()
    {
        return currentElement.getName();
    }

    /*
     * 获取当前节点文本
     */
    public String GetText()
    {
        // Returns only this element's own text nodes; text inside child elements is not included.
        return currentElement.getText();
    }

    /*
     * 设置当前节点文本
     */
    public void SetText(String text)
    {
        currentElement.setText(text);
    }

    // ------------------------------------------------------------------------
    /*
     * 添加根节点
     */
    public void AddRoot(String name)
    {
        // The cursor is not moved, so call MoveToRoot afterwards; dom4j rejects a second root with
        // an exception.
        document.addElement(name);
    }

    /*
     * 添加当前节点的子节点
     */
    public void AddChild(String name)
    {
        // The new child is appended last and the cursor stays on the parent.
        currentElement.addElement(name);
    }

    public void AddChild(String name, String text)
    {
        currentElement.addElement(name).setText(text);
    }

    /*
     * 移除当前节点的子节点
     */
    public void RemoveChild(int index)
    {
        // index counts all element children: with children a, b, a, RemoveChild(2) removes the
        // second a, as does RemoveChild("a", 1), which counts only the a elements.
        currentElement.remove((Element) currentElement.elements().get(index));
    }

    public void RemoveChild(String name, int index)
    {
        currentElement.remove((Element) currentElement.elements(name).get(index));
    }
}
