/*
 * Wraps the JDK XPath API so callers can walk an XML tree by pushing a node as the new context,
 * selecting relative to it, and popping back.
 */
package com.dravitix.jpipe.xml;

import java.util.Stack;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath look-ups relative to a stack of context nodes. The top of the stack is the context of
 * every select call that is given no node.
 */
public class XLookup
{
    /**
     * One XPath object serves every call, so an instance should stay on one thread.
     */
    private XPath xpath = XPathFactory.newInstance().newXPath();
    private Stack contexts = new Stack();

    public XLookup(Element root)
    {
        // The root is the bottom of the stack; popping it too leaves no context, and the next
        // select throws EmptyStackException.
        contexts.push(root);
    }

    public void push(Node node)
    {
        contexts.push(node);
    }

    public Node pop()
    {
        return (Node) contexts.pop();
    }

    public Node selectSingleNode(String path) throws TransformerException
    {
        return selectSingleNode((Node) contexts.peek(), path);
    }

    public Node selectSingleNode(Node context, String path) throws TransformerException
    {
        try {
            // NODE yields the first match in document order, or null when nothing matches.
            return (Node) xpath.evaluate(path, context, XPathConstants.NODE);
        } catch (XPathExpressionException ex) {
            // Expression errors are rethrown as TransformerException so callers handle a single
            // exception type.
            throw new TransformerException(ex);
        }
    }

    public NodeList selectNodeList(String path) throws TransformerException
    {
        try {
            return (NodeList) xpath.evaluate(path, (Node) contexts.peek(), XPathConstants.NODESET);
        } catch (XPathExpressionException ex) {
            throw new TransformerException(ex);
        }
    }
}
