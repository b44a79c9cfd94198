var menuAlignment = 'left';
var activateSubOnClick = false;
var leftAlignSubItems = false;
var activeMenuItem = false;
var activeTabIndex = 0;
function showHide()
{
if(activeMenuItem)
{
activeMenuItem.className = 'inactiveMenuItem';
var theId = activeMenuItem.id.replace(/[^0-9]/g,'');
document.getElementById('submenu_'+theId).style.display='none';
}
activeMenuItem = this;
this.className = 'activeMenuItem';
var theId = this.id.replace(/[^0-9]/g,'');
document.getElementById('submenu_'+theId).style.display='block';
}
function initMenu()
{
var mainMenuObj = document.getElementById('mainMenu');
var menuItems = mainMenuObj.getElementsByTagName('A');
if(document.all)
{
mainMenuObj.style.visibility = 'hidden';
document.getElementById('submenu').style.visibility='hidden';
}
var currentLeftPos = 15;
for(var no=0;no<menuItems.length;no++)
{
if(activateSubOnClick)
{
menuItems[no].onclick = showHide;
}
else 
{
menuItems[no].onmouseover = showHide;
}
menuItems[no].id = 'mainMenuItem' + (no+1);
if(menuAlignment=='left')
{
menuItems[no].style.left = currentLeftPos + 'px';
}
else
{
menuItems[no].style.right = currentLeftPos + 'px';
}
currentLeftPos = currentLeftPos + menuItems[no].offsetWidth;
if(no==activeTabIndex)
{
menuItems[no].className='activeMenuItem';
activeMenuItem = menuItems[no];
}
else
{
menuItems[no].className='inactiveMenuItem';
}
if(!document.all)
{
menuItems[no].style.bottom = '-1px';
}
}
var subCounter = 1;
var parentWidth = mainMenuObj.offsetWidth;
while(document.getElementById('submenu_' + subCounter))
{
var subItem = document.getElementById('submenu_' + subCounter);
if(subCounter==(activeTabIndex+1))
{
subItem.style.display='block';
}
else
{
subItem.style.display='none';
}
subCounter++;
}
if(document.all)
{
mainMenuObj.style.visibility = 'visible';
document.getElementById('submenu').style.visibility='visible';
}
document.getElementById('submenu').style.display='block';
}
function loadFile(url, anchorId)
{
var page_request = false
if (window.XMLHttpRequest) // if Mozilla, Safari etc
{
page_request = new XMLHttpRequest()
}
else if (window.ActiveXObject)
{ // if IE
try
{
page_request = new ActiveXObject("Msxml2.XMLHTTP")
}
catch (e)
{
try
{
page_request = new ActiveXObject("Microsoft.XMLHTTP")
}
catch (e)
{
}
}
}
else
{
return false
}
page_request.open('GET', url, false)
page_request.send(null)
writecontent(page_request)
//jump to anchor
if(anchorId != null)
{
window.location.hash=anchorId;
}
}
function writecontent(page_request)
{
if (window.location.href.indexOf("http")==-1 || page_request.status==200)
{
var page_content = page_request.responseText
}
document.getElementById("main_div").innerHTML = page_content
}
