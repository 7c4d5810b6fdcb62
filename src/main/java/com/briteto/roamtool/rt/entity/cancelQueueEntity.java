/*
 * Response that adds no payload to the inherited status and message.
 */
package com.briteto.roamtool.rt.entity;

public class cancelQueueEntity extends baseEntity {
}
